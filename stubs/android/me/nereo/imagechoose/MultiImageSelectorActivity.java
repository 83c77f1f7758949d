// Stand-in for the me.nereo image selector: lists the jpg/png files of the pictures folder; a tap keeps the file
// as HDApp's chosen file and finishes with RESULT_OK; back finishes with RESULT_CANCELED and no file chosen.
// The camera and multiple choice are not offered.
package me.nereo.imagechoose;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import song.image.crop.HDApp;

public class MultiImageSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        HDApp.getInstance().setSingleChooseFile(null);
        final List<File> images = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images);
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            HDApp.getInstance().setSingleChooseFile(images.get(position));
            setResult(RESULT_OK);
            finish();
        });
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            setContentView(empty);
        } else {
            setContentView(listView);
        }
    }
}
