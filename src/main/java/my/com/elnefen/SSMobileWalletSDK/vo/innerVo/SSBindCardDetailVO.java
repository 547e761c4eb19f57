/*
 * Wraps the single SSWalletCardVO of a bind-card detail; it stays null until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

public class SSBindCardDetailVO implements Serializable {
    private SSWalletCardVO creditDebitCard;

    public SSWalletCardVO getCreditDebitCard() {
        return creditDebitCard;
    }

    public void setCreditDebitCard(SSWalletCardVO creditDebitCard) {
        this.creditDebitCard = creditDebitCard;
    }
}
