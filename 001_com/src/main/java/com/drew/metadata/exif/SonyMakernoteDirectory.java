/*
 * Metadata directory that reports the name "Sony Makernote" and returns a shared static tag-name
 * map, which nothing shown here fills.
 */
package com.drew.metadata.exif;

import com.drew.metadata.Directory;

import java.util.HashMap;

public class SonyMakernoteDirectory extends Directory {

    protected static final HashMap _tagNameMap = new HashMap();

    public String getName()
    {
        return "Sony Makernote";
    }


    protected HashMap getTagNameMap()
    {
        return _tagNameMap;
    }
}
