/*
 * Holds one id, length and content element; the length is kept as text, and nothing here checks it
 * against the content's actual length.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.dto;

public class QRObject {

    private String id;
    private String len;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
