package com.obridex.object.miniServer;

/**
 * Export date format posted by the desktop page; its handler reads the fields directly.
 */
public class ExportFormat {
    public boolean isDefaultFormat;
    public String exportFormat;
}
