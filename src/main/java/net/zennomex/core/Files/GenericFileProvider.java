/*
 * Inherits everything from AndroidX FileProvider, adding no behaviour of its own.
 */
package net.zennomex.core.Files;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
