package com.zendevio.erge;

import androidx.core.content.FileProvider;

/**
 * Shares the downloaded update with the installer (paths in res/xml/core_file_paths.xml).
 */
public class CustomFileProvider extends FileProvider {
}
