package com.obridex.object.httpObject;

/**
 * Mirrors HttpExportFormatResponse.
 */
public class HttpUpdateExportDateFormat {
    private boolean isDefaultFormat;
    private String exportFormat;
    private String token;

    public void setDefaultFormat(boolean defaultFormat) {
        isDefaultFormat = defaultFormat;
    }

    public void setExportFormat(String exportFormat) {
        this.exportFormat = exportFormat;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
