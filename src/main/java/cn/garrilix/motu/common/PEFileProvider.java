/*
 * Subclasses the AndroidX FileProvider, adding no behaviour of its own.
 */
package cn.garrilix.motu.common;

import androidx.core.content.FileProvider;

public class PEFileProvider extends FileProvider {
}
