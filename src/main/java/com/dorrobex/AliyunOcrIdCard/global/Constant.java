/*
 * Builds directory path strings: the app name, that name followed by a separator, and the full
 * root path formed from FileUtils.getRootPath() and that folder.
 */
package com.dorrobex.AliyunOcrIdCard.global;

import com.dorrobex.AliyunOcrIdCard.utils.FileUtils;

import java.io.File;

public class Constant {
    public static final String APP_NAME = "WildmaIDCardCamera";
    public static final String BASE_DIR = APP_NAME + File.separator;
    /**
     * Computed once, when the class is first loaded, so it reflects the root path at that moment.
     */
    public static final String DIR_ROOT = FileUtils.getRootPath() + File.separator + BASE_DIR;
}
