/*
 * Holds an export format string and a flag marking it as the default format; until set, the format
 * is null and the flag is false.
 */
package com.obridex.object.httpObject;

public class HttpExportFormatResponse {

    private String exportFormat;
    private boolean isDefaultFormat;

    public String getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(String exportFormat) {
        this.exportFormat = exportFormat;
    }

    /**
     * The accessor drops the field's is prefix, so the property name is defaultFormat.
     */
    public boolean isDefaultFormat() {
        return isDefaultFormat;
    }

    public void setDefaultFormat(boolean defaultFormat) {
        isDefaultFormat = defaultFormat;
    }
}
