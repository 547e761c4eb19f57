/*
 * Holds the details of one transfer as plain mutable state: an authorised amount and a transfer
 * name as text, plus the channel and input type as enum values from the core module. Nothing is
 * validated or converted; each setter stores its argument as given, and every field stays null
 * until it is set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransferInputType;

public class SSTransferDetailVO implements Serializable {
    /**
     * Kept as a String, so no rounding or number format is applied here; a caller that needs
     * arithmetic has to parse it first.
     */
    private String amountAuthorized;
    private ChannelType channelType;
    private TransferInputType transferInputType;
    private String transferName;

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public TransferInputType getTransferInputType() {
        return transferInputType;
    }

    public void setTransferInputType(TransferInputType transferInputType) {
        this.transferInputType = transferInputType;
    }

    public String getTransferName() {
        return transferName;
    }

    public void setTransferName(String transferName) {
        this.transferName = transferName;
    }
}
