package com.belrovio.server.http.util;

import java.io.File;
import java.io.FileFilter;

///////////////////////////////////////////////////////////////////////////////
// FileFilterImpl
//
// Accepts the files named <prefix>...<suffix><ext>; a null part is not
// checked. Ex: (null, "-timeout", ".iws") picks the session timeout files.
//
public class FileFilterImpl implements FileFilter
{
    private String _prefix;
    private String _suffix;
    private String _ext;

    public FileFilterImpl(String prefix, String suffix, String ext)
    {
        _prefix = prefix;
        _suffix = suffix;
        _ext    = ext;
    }

    public boolean accept(File f)
    {
        String name = f.getName();
        // Directories and missing files are refused even when the name fits.
        if (!f.isFile())
            return false;
        if (_prefix != null && !name.startsWith(_prefix))
            return false;
        if (_ext != null) {
            if (!name.endsWith(_ext))
                return false;
            // The extension is cut off first, so the suffix must sit just before it. Ex:
            // "a1-timeout.iws" leaves "a1-timeout", which ends in "-timeout".
            name = name.substring(0, name.length() - _ext.length());
        }
        return _suffix == null || name.endsWith(_suffix);
    }
}
