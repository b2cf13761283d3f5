package com.nj.wellsign.young.wellsignsdk.util;

import android.support.v4.content.FileProvider;

/**
 * The "wellsign.fileprovider" authority that the signing screens hand the camera their photo
 * files through; a second FileProvider in one manifest needs a class name of its own.
 */
public class WellSignFileProvider extends FileProvider {
}
