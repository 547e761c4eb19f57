/*
 * Holds the parsed fields of a consumer-presented QR code: five text values and a map of
 * templates, each set and read back unchanged, with no checks and no defaults beyond null.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.dto;

import java.util.List;
import java.util.Map;

public class ConsumerQRDTO {

    /**
     * Kept as text exactly as set; nothing here validates its format or value.
     */
    private String payloadFormatIndicator;
    private String applicationLabel;
    private String applicationPan;
    private String ssReservedPointOfInit;
    private String ssReservedQREnvIndicator;
    /**
     * Keys are template ids and values are the items in each, in list order; the setter stores the
     * caller's map itself rather than a copy, so changes made through the caller's reference show
     * here too.
     */
    private Map<String, List<TemplateItem>> ssReservedDynamicTemplateMap;

    public String getPayloadFormatIndicator() {
        return payloadFormatIndicator;
    }

    public void setPayloadFormatIndicator(String payloadFormatIndicator) {
        this.payloadFormatIndicator = payloadFormatIndicator;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getApplicationPan() {
        return applicationPan;
    }

    public void setApplicationPan(String applicationPan) {
        this.applicationPan = applicationPan;
    }

    public String getSsReservedPointOfInit() {
        return ssReservedPointOfInit;
    }

    public void setSsReservedPointOfInit(String ssReservedPointOfInit) {
        this.ssReservedPointOfInit = ssReservedPointOfInit;
    }

    public String getSsReservedQREnvIndicator() {
        return ssReservedQREnvIndicator;
    }

    public void setSsReservedQREnvIndicator(String ssReservedQREnvIndicator) {
        this.ssReservedQREnvIndicator = ssReservedQREnvIndicator;
    }

    public Map<String, List<TemplateItem>> getSsReservedDynamicTemplateMap() {
        return ssReservedDynamicTemplateMap;
    }

    public void setSsReservedDynamicTemplateMap(Map<String, List<TemplateItem>> ssReservedDynamicTemplateMap) {
        this.ssReservedDynamicTemplateMap = ssReservedDynamicTemplateMap;
    }
}
