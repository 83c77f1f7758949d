package com.lorberio.batterycar.main.cropImageView;

/**
 * 裁剪参数（CropHandler 提供；目前没有任何裁剪设置）
 */
public class CropParams {
}
