/*
 * Holds styling for a card-scanner screen: font styles for the title, subtitle and instruction
 * text, a button style for switching to manual entry, and a color for the overlay guide. Every
 * member is a plain get/set pair with no validation.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

public class SSCardScannerDesignVO {

    private SSFontVO titleFont;
    private SSFontVO subtitleFont;

    private SSFontVO instructionFont;
    private SSButtonVO enterManualButton;

    /**
     * Stored as a plain int with no range check; if it is never set it stays 0.
     */
    private int overlayGuideColor;

    public SSButtonVO getEnterManualButton() {
        return enterManualButton;
    }

    public SSFontVO getInstructionFont() {
        return instructionFont;
    }

    public int getOverlayGuideColor() {
        return overlayGuideColor;
    }

    public SSFontVO getSubtitleFont() {
        return subtitleFont;
    }

    public SSFontVO getTitleFont() {
        return titleFont;
    }

    public void setEnterManualButton(SSButtonVO enterManualButton) {
        this.enterManualButton = enterManualButton;
    }

    public void setInstructionFont(SSFontVO instructionFont) {
        this.instructionFont = instructionFont;
    }

    public void setOverlayGuideColor(int overlayGuideColor) {
        this.overlayGuideColor = overlayGuideColor;
    }

    public void setSubtitleFont(SSFontVO subtitleFont) {
        this.subtitleFont = subtitleFont;
    }

    public void setTitleFont(SSFontVO titleFont) {
        this.titleFont = titleFont;
    }
}
