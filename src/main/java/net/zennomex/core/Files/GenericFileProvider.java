package net.zennomex.core.Files;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
