package dk.velberel.nemfoto.api.Models;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One multipart/form-data upload: the endpoint path, the text parts and the media file part.
 * body stays null while no media is set, e.g. when reading it ran out of memory.
 */
public class NemPhotoUploadHolder {
    public final String path;
    public final String fileName;
    public final String fileContentType;
    public final String boundary = "nemfoto" + UUID.randomUUID().toString().replace("-", "");
    public final Map<String, String> fields = new LinkedHashMap<>();
    public byte[] body;

    public NemPhotoUploadHolder(String path, String fileName, String fileContentType) {
        this.path = path;
        this.fileName = fileName;
        this.fileContentType = fileContentType;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Builds the body from the text parts (set them first) and the media bytes, as part "file".
     */
    public void setMedia(byte[] media) {
        if (media == null) {
            body = null;
            return;
        }
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
                    .append("\"\r\n\r\n").append(field.getValue() == null ? "" : field.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
                .append("\"\r\nContent-Type: ").append(fileContentType).append("\r\n\r\n");
        byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[start.length + media.length + end.length];
        System.arraycopy(start, 0, all, 0, start.length);
        System.arraycopy(media, 0, all, start.length, media.length);
        System.arraycopy(end, 0, all, start.length + media.length, end.length);
        body = all;
    }
}
