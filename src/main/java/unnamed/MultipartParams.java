/*
 * Collects what a multipart request needs: a list of file parts and a map of text fields. Each
 * file part is a FileEntry pairing a file with its media type and a tag. The getters return the
 * live collections, so changes made through them show up here.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class MultipartParams {

    private List<FileEntry> entries;

    private Map<String, String> params;

    public MultipartParams() {
        this.entries = new ArrayList<>();
        this.params = new HashMap<>();
    }

    /**
     * Null entries are dropped; the same entry may be added more than once.
     */
    public void addEntry(FileEntry fileEntry) {
        if (fileEntry != null) {
            entries.add(fileEntry);
        }
    }

    /**
     * Empty keys or values are ignored, and a repeated key replaces the earlier value.
     */
    public void addParam(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.params.put(key, value);
        }
    }

    public List<FileEntry> getEntries() {
        return entries;
    }

    public Map<String, String> getParams() {
        return params;
    }


    /**
     * Mutable carrier for one file part; every field can be replaced after construction through
     * its setter.
     */
    public static class FileEntry {
        private File file;
        private MediaType mediaType;
        private Object tag;

        public FileEntry(File file, MediaType mediaType, Object tag) {
            this.file = file;
            this.mediaType = mediaType;
            this.tag = tag;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public MediaType getMediaType() {
            return mediaType;
        }

        public void setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

}
