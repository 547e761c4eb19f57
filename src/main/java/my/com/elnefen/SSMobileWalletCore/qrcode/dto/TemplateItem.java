/*
 * One id and content pair within a template; getMerchantID compares the id to "01" with an exact
 * string match.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.dto;

public class TemplateItem {

    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
