package com.mellezo.ejianli.ui.datamanagement;

import java.util.List;

/**
 * 资料列表 (getDenerateDocuments): the msg object of the reply.
 */
public class DataInfo {
    public int totalRecorder;
    public List<DocumentsBean> documents;

    /**
     * mime_type "5" is a PDF, "7" a web page, "9" a file; mime is its address.
     */
    public static class DocumentsBean {
        public String name;
        public String user_name;
        public String mime_type;
        public String mime;
    }
}
