/*
 * Checks that sign-in saves the account as a LoginEntity object file in the Dir.Object folder,
 * that the file reads back with the name and password, and that after deleteChild the read returns
 * null.
 */
package com.lorberio.batterycar.main.tools;

import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.Dir;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.model.LoginEntity;
import com.lorberio.batterycar.user.ui.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JFileManagerTest {

    @Test
    public void accountSavedAtLoginIsReadBack() {
        Ui.signIn("13800000002", "123456", IndexActivity.class);
        JFileManager.Folder folder = JFileManager.getInstance().getFolder(Dir.Object);
        // The file is read back as a LoginEntity, the type the login screen stored.
        LoginEntity saved = (LoginEntity) folder.readObjectFromFile(UserLoginActivity.FILE_ACCOUNT);
        assertEquals("13800000002", saved.getName());
        assertEquals("123456", saved.getPassWord());
        folder.deleteChild(UserLoginActivity.FILE_ACCOUNT);
        // Reading a file that has been deleted is expected to return null rather than throw.
        assertNull(folder.readObjectFromFile(UserLoginActivity.FILE_ACCOUNT));
    }
}
