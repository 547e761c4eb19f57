/*
 * Collects a card number, expiry date and CVV to bind a payment card, either as a new entry or,
 * for a saved card, by asking only for the CVV. onCreate finds the views, reads the mode, ids,
 * saved card, design and listener from the intent and the WalletDataStore singleton, applies the
 * design, sets up the fields and registers with WalletDataStore and ViewControlManager. Text
 * watchers format input as it is typed, pick a brand logo from the number's prefix and call
 * validateField, which shows field errors and enables or disables the submit button. Focus
 * changes, keyboard editor actions and taps on the background also trigger validation, and they
 * share the pendingValidation flag. Submit packs the entered values into an SSBindCardModelVO for
 * the listener's onBindCardSuccess, while cancel, a scanner closed without switching form, or a
 * return after a pause reports onCancelled and asks ViewControlManager to close the screen.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.card.payment.CreditCard;

import java.util.ArrayList;

import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;
import my.com.elnefen.SSMobileUtilEngine.common.DateUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.util.listener.BindCardListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.CardScanListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSBindCardDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSBindCardDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;

public class WalletSdkBindCardActivity extends SSCustomUIAppBaseActivity implements CustomClearableEditText.FocusChangeListener {

    /**
     * Inserted after each group of four digits and skipped by the delete-key handler;
     * checkFieldInput and btnSubmitOnClicked strip a literal " ", so changing this character means
     * changing those too.
     */
    private static final char cardNumberSeparator = ' ';
    /**
     * Static, so every instance shares it; applyDesign replaces it with a fresh drawable built
     * from the design's gradient each time a design gradient is present.
     */
    private static GradientDrawable themeGradient;

    private CustomClearableTextInputLayout cardNumberLayout;
    private CustomClearableTextInputLayout expiryDateLayout;
    private CustomClearableTextInputLayout cvvLayout;

    private CustomClearableEditText cardNumberEditText;
    private CustomClearableEditText expiryDateEditText;
    private CustomClearableEditText cvvEditText;

    private Button submitButton;
    private ImageButton cameraButton;
    private ConstraintLayout mainLayout;
    private ImageView cardTypeImage;
    private TextView titleLabel;

    /**
     * Created only by setupUi in new-entry mode and null in saved-card mode, which is why every
     * loop over cardEditTexts sits behind isNewEntryMode().
     */
    private ArrayList<CustomClearableTextInputLayout> cardLayouts;
    private ArrayList<CustomClearableEditText> cardEditTexts;

    /**
     * Set by onPause and read by onResume, which treats a later return to this screen as a
     * cancellation.
     */
    private boolean wasPaused = false;
    /**
     * One flag for all three fields: true after an edit that has not yet been validated with hints
     * shown. Editor actions and focus loss validate only while it is true, and a successful expiry
     * or CVV check clears it.
     */
    private boolean pendingValidation = true;
    /**
     * True only during btnSubmitOnClicked's call to mainLayoutOnClicked, which resets it and skips
     * validation.
     */
    private boolean isSubmitting = false;
    /**
     * Set just before the card scanner opens so the next onResume is not taken as a return from
     * the background.
     */
    private boolean cameraScanning = false;

    private SSDesignVO designVo;
    /**
     * Chooses new-entry mode (all fields editable) or saved-card mode (CVV only); a missing intent
     * extra leaves it null, which isNewEntryMode treats as saved-card mode.
     */
    private WalletSdkEnum.BindCardViewType bindCardViewType;
    private BindCardListener bindCardController;
    private String walletId;
    private String profileId;
    /**
     * Card number preset from the intent or filled in from a scan; setupUi shows it, and the
     * scanner's status callback clears it.
     */
    private String panNumber;
    /**
     * Looked up in WalletDataStore by the card id extra; saved-card mode reads its number, expiry
     * date, card type and card id.
     */
    private SSWalletCardVO savedCard;

    /* Setup methods */
    private void bindViews() {
        // Must run first in onCreate, because every later setup step dereferences these view
        // fields.
        cardNumberLayout = findViewById(R.id.til_bindcard_card_number);
        expiryDateLayout = findViewById(R.id.til_bindcard_expiry_date);
        cvvLayout = findViewById(R.id.til_bindcard_card_cvv);

        cardNumberEditText = findViewById(R.id.txt_bindcard_card_number);
        expiryDateEditText = findViewById(R.id.txt_bindcard_expiry_date);
        cvvEditText = findViewById(R.id.txt_bindcard_card_cvv);

        submitButton = findViewById(R.id.btn_bindcard_submit);
        cameraButton = findViewById(R.id.btn_bindcard_camera);
        mainLayout = findViewById(R.id.main_layout_bindcard);
        cardTypeImage = findViewById(R.id.img_bindcard_card_type);
        titleLabel = findViewById(R.id.lbl_bindcard_title);
    }

    /**
     * Picks a card type from the number's prefix, then shows its logo. The "4", "34"/"37", "35"
     * and "62" tests don't depend on the loop, so such numbers settle on the first pass; only the
     * prefixes in masterIin need later passes. Trace "2221...": passes for "51" through "27"'s
     * predecessors set id -1 and continue, the sixth pass matches "22" and breaks with id 1. A
     * number matching nothing keeps id -1 from the last pass. Because "4" is tested first, it wins
     * over every other prefix.
     */
    private void detectCardType(String cardNumber) {
        SSWalletCardVO ssWalletCardVO = new SSWalletCardVO();

        String[] masterIin = {"51"
                , "52"
                , "53"
                , "54"
                , "55"
                , "22"
                , "23"
                , "24"
                , "25"
                , "26"
                , "27"};

        for( int i = 0; i < masterIin.length; i++ ) {
            String s = masterIin[i];
            if( cardNumber.startsWith("4")) {
                ssWalletCardVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(0));
            } else if( cardNumber.startsWith(s) ) {
                ssWalletCardVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(1));
            } else if( cardNumber.startsWith("34") || cardNumber.startsWith("37") ) {
                ssWalletCardVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(2));
            } else if( cardNumber.startsWith("35") ) {
                ssWalletCardVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(3));
            } else if( cardNumber.startsWith("62")) {
                ssWalletCardVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(7));
            } else {
                ssWalletCardVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(-1));
                continue;
            }
            break;
        }
        // Runs whether or not a prefix matched, so the logo always reflects the type set by the
        // last pass.
        showCardTypeLogo(ssWalletCardVO);
    }

    /**
     * Only four card types have their own logo; any other type value falls to the generic cards
     * logo.
     */
    private void showCardTypeLogo(SSWalletCardVO ssWalletCardVO) {
        switch(ssWalletCardVO.getCardType()) {
            case CardTypeVisa:
                cardTypeImage.setImageResource(R.drawable.logo_visa_entry);
                break;
            case CardTypeMaster:
                cardTypeImage.setImageResource(R.drawable.logo_master_entry);
                break;
            case CardTypeUnionPay:
                cardTypeImage.setImageResource(R.drawable.logo_unionpay_entry);
                break;
            case CardTypeJcb:
                cardTypeImage.setImageResource(R.drawable.logo_jcb_entry);
                break;
            default:
                cardTypeImage.setImageResource(R.drawable.logo_cards_entry);
                break;
        }
    }

    /**
     * With a null field, re-checks the whole form and makes the submit button follow the result.
     * With a field, clears that field's error, checks every field with messages shown, and returns
     * whether the given field itself is valid.
     */
    private boolean validateField(CustomClearableEditText editText, boolean showErrorHint) {
        boolean hasError = false;

        if( editText == null ) {

            // Old messages are cleared first so a field that became valid does not keep a stale
            // error.
            clearLayoutErrors();

            // Saved-card mode checks only the CVV, since the number and expiry date are read-only
            // there.
            if( isNewEntryMode() ) {
                for(CustomClearableEditText cardEditText : cardEditTexts) {
                    if( checkFieldInput(cardEditText, showErrorHint) == false ) {
                        hasError = true;
                    }
                }
            } else {
                if( checkFieldInput(cvvEditText, showErrorHint) == false ) {
                    hasError = true;
                }
            }

            /* Check if any of the fields has error. If no error, enable the submit button */
            if( hasError == false ) {
                // Only in this null-field branch does the button state follow the full-form result
                // in both directions.
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
            return !hasError;
        }

        // Only this field's error is cleared here; the others keep theirs until the pass below
        // updates them.
        if( editText == cardNumberEditText ) {
            cardNumberLayout.clearError();
        } else if( editText == expiryDateEditText ) {
            expiryDateLayout.clearError();
        } else if( editText == cvvEditText ) {
            cvvLayout.clearError();
        }

        // Messages are forced on here whatever showErrorHint says, so every non-empty invalid
        // field gets its message during this pass.
        if( isNewEntryMode() ) {
            for(CustomClearableEditText cardEditText : cardEditTexts) {
                if( checkFieldInput(cardEditText, true) == false ) {
                    hasError = true;
                }
            }
        } else {
            if( checkFieldInput(cvvEditText, true) == false ) {
                hasError = true;
            }
        }

        /* Check if value of the input is correct */
        if( hasError == false ) {
            // Every checked field is valid.
            submitButton.setEnabled(true);
            return true;
        } else if( checkFieldInput(editText, showErrorHint) == false ){
            /* If any of the text fields has error, disable submit button */
            submitButton.setEnabled(false);
            // Some field is invalid and so is this one. The re-check above, when showErrorHint is
            // false (as from the text watchers), clears this field's own message, so the field
            // being typed stays free of an error while the others keep theirs.
            return false;
        } else {
            // This field is valid but another is not: returns true and leaves the submit button as
            // it was, so the return value reports only the given field.
            return true;
        }
    }

    /**
     * Returns whether one field's input is valid and sets or clears that field's layout error. A
     * view other than the three known edit texts leaves targetField and error null and returns
     * true.
     */
    private boolean checkFieldInput(CustomClearableEditText editText, boolean setErrorHintForBlank) {
        String inputString = editText.getText().toString();
        boolean hasHint = false;
        String error = null;
        CustomClearableEditText targetField = null;

        if( editText == cardNumberEditText ) {
            // Separators are removed before the format check, so "4111 1111 1111 1111" is checked
            // as sixteen digits.
            inputString = inputString.replace(" ", "");

            targetField = cardNumberEditText;
            if( StringFormatUtil.isEmptyString(inputString) == true ) {
                error = getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_ERROR_CARD_NUMBER_EMPTY);
                // hasHint marks a blank field: its message is loaded but never shown, so an empty
                // field fails without visible text.
                hasHint = true;
            } else {
                if( StringFormatUtil.checkCreditCardNumberFormat(inputString) == false ) {
                    error = getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_ERROR_CARD_NUMBER_INVALID);
                }
            }
        } else if( editText == expiryDateEditText ) {
            // MM/yy input becomes MMyy, which must be exactly four characters, parse with the MMyy
            // pattern and not be expired.
            inputString = inputString.replace("/","");

            targetField = expiryDateEditText;
            if (StringFormatUtil.isEmptyString(inputString) == true) {
                error = getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_ERROR_EXPIRY_DATE_EMPTY);
                hasHint = true;
            } else if( inputString.length() != 4 || DateUtil.checkDateFormat(inputString, "MMyy") == false || DateUtil.isDateExpired(inputString, "MMyy") == true ) {
                error = getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_ERROR_EXPIRY_DATE_INVALID);
            }
        } else if( editText == cvvEditText) {
            targetField = cvvEditText;
            if( StringFormatUtil.isEmptyString(inputString) == true ) {
                error = getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_ERROR_CVV_EMPTY);
                hasHint = true;
            } else {
                // Exactly three digits, matching the length filter that setupUi and the
                // card-number watcher set on the CVV field.
                if( inputString.length() != 3 || StringFormatUtil.checkNumericFormat(inputString) == false ) {
                    error = getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_ERROR_CVV_INVALID);
                }
            }
        }

        /* Show the error message if there is */
        if( error != null ) {

            // With messages off, a failing field has its error cleared rather than shown, so only
            // the return value reports the failure.
            if( setErrorHintForBlank == false ) {

                /* Clear icons or modified design */
                if( targetField == cardNumberEditText ) {
                    cardNumberLayout.clearError();
                }

                if( targetField == expiryDateEditText ) {
                    expiryDateLayout.clearError();
                }

                if( targetField == cvvEditText ) {
                    cvvLayout.clearError();
                }
            }
            else {
                /* Show error message in text input if it is not empty */
                if (hasHint == false) {
                    // Reached only for non-blank invalid input; blank input fails here without a
                    // message.
                    if( targetField == cardNumberEditText) {
                        cardNumberLayout.setCustomError(error);
                    }

                    if( targetField == expiryDateEditText ) {
                        expiryDateLayout.setCustomError(error);
                    }

                    if( targetField == cvvEditText ) {
                        cvvLayout.setCustomError(error);
                    }
                }
            }
            // Every error path returns false, whether or not a message was displayed.
            return false;
        }

        /* Clear icons or modified design */
        if( targetField == cardNumberEditText ) {
            cardNumberLayout.clearError();
        }

        if( targetField == expiryDateEditText ) {
            expiryDateLayout.clearError();
        }

        if( targetField == cvvEditText ) {
            cvvLayout.clearError();
        }

        // Valid input, or a view that is none of the three fields.
        return true;
    }

    /**
     * Depends on readIntentData having run, since it branches on the mode and reads savedCard and
     * panNumber.
     */
    private void setupUi() {
        /* Disable the submit button until the text has been verified */
        submitButton.setEnabled(false);

        /* Limit the CVV to 3 characters */
        cvvLayout.getCustomEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        /* Reset the position of the prefix after the imageview has been loaded */
        cardTypeImage.post(new Runnable() {
            @Override
            public void run() {
                // post defers this until after layout, when getWidth returns the logo's measured
                // width instead of 0; the prefix offset passed is that width plus 20.
                cardNumberLayout.getCustomEditText().setPrefix("", (cardTypeImage.getWidth() + 20));
            }
        });

        /* Init data for existing card */
        if( isNewEntryMode() == false ) {
            // Saved-card mode: only the CVV is editable, and addTextWatchers attaches no watcher
            // to the number or expiry fields.
            cardNumberLayout.setEditable(false);
            expiryDateLayout.setEditable(false);
            cameraButton.setVisibility(View.INVISIBLE);

            titleLabel.setText(R.string.SSMOBILEWALLETSDK_BIND_CARD_TITLE_SC);
            showCardTypeLogo(savedCard);
            cardTypeImage.setVisibility(View.VISIBLE);

            // In this mode only the CVV field gets the focus listener, clear button and editor
            // action listener.
            cvvLayout.getCustomEditText().setCustomClearableEditTextOnFocusChangeListener(this);
            cvvLayout.getCustomEditText().setCustomClearableEditTextUI(getResources().getDrawable(R.drawable.btn_delete, null));
            cvvEditText.setOnEditorActionListener(createEditorActionListener());

            // Number and expiry date come from the saved card found in WalletDataStore.
            cardNumberLayout.setText(savedCard.getCardNumber());
            expiryDateLayout.setText(savedCard.getExpiryDate());
        }
        /* Init data for new card */
        else {
            // Length 19 leaves room for sixteen digits plus the three separators the watcher
            // inserts.
            cardNumberLayout.getCustomEditText().setFilters(new InputFilter[] {new CardInputFilters.CardNumberInputFilter(), new InputFilter.LengthFilter(19)});
            // Five characters fit MM/yy, including the slash the expiry watcher adds.
            expiryDateLayout.getCustomEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});

            /* Initialise the two arrays to provide quick access for future validation */
            cardLayouts = new ArrayList<>();
            cardLayouts.add(cardNumberLayout);
            cardLayouts.add(expiryDateLayout);
            cardLayouts.add(cvvLayout);

            cardEditTexts = new ArrayList<>();
            cardEditTexts.add(cardNumberEditText);
            cardEditTexts.add(expiryDateEditText);
            cardEditTexts.add(cvvEditText);

            /* Attach the focus listener and the clear button to each field */
            for(CustomClearableTextInputLayout layout : cardLayouts) {
                layout.getCustomEditText().setCustomClearableEditTextOnFocusChangeListener(this);
                layout.getCustomEditText().setCustomClearableEditTextUI(getResources().getDrawable(R.drawable.btn_delete));
            }

            for(CustomClearableEditText editText : cardEditTexts) {
                editText.setOnEditorActionListener(createEditorActionListener());
            }
        }

        addTextWatchers();

        /* Clear error icons */
        clearLayoutErrors();

        // A card number passed in the intent replaces the field's text and sets the brand logo.
        if( !StringFormatUtil.isEmptyString(panNumber) ) {
            cardNumberLayout.setText(panNumber);
            detectCardType(panNumber);
        }
    }

    /**
     * Each style value applies only when set: null objects, a color of 0 and a size of 0 all mean
     * "keep the layout's default", so a color value of 0 cannot be applied through the design
     * object.
     */
    private void applyDesign() {
        if (designVo != null){
            if (designVo.getToolbar() != null) {
                setToolbarDesign(designVo.getToolbar());
            }

            if (designVo.getGradientDrawable() != null) {
                // newDrawable gives this screen its own drawable instance from the design's
                // constant state.
                themeGradient = (GradientDrawable) designVo.getGradientDrawable().getConstantState().newDrawable();
                mainLayout.setBackground(themeGradient);
            }

            if (designVo.getBindCard() != null) {
                SSBindCardDesignVO bindCardDesignVO = designVo.getBindCard();
                if (bindCardDesignVO.getLblBindCardTitle() != null) {
                    if (bindCardDesignVO.getLblBindCardTitle().getColor() != 0) {
                        titleLabel.setTextColor(bindCardDesignVO.getLblBindCardTitle().getColor());
                    }
                    if (bindCardDesignVO.getLblBindCardTitle().getFontTypeFace() != null) {
                        titleLabel.setTypeface(bindCardDesignVO.getLblBindCardTitle().getFontTypeFace());
                    }
                    if (bindCardDesignVO.getLblBindCardTitle().getSize() != 0) {
                        titleLabel.setTextSize(bindCardDesignVO.getLblBindCardTitle().getSize());
                    }
                }

                if (bindCardDesignVO.getTxtCardNumber() != null) {
                    if (bindCardDesignVO.getTxtCardNumber().getColor() != 0) {
                        cardNumberEditText.setTextColor((bindCardDesignVO.getTxtCardNumber().getColor()));
                    }
                    if (bindCardDesignVO.getTxtCardNumber().getFontTypeFace() !=  null) {
                        cardNumberEditText.setTypeface(bindCardDesignVO.getTxtCardNumber().getFontTypeFace());
                    }
                    if (bindCardDesignVO.getTxtCardNumber().getSize() != 0) {
                        cardNumberEditText.setTextSize(bindCardDesignVO.getTxtCardNumber().getSize());
                    }
                }

                if (bindCardDesignVO.getTxtExpiryDate() != null) {
                    if (bindCardDesignVO.getTxtExpiryDate().getColor() != 0) {
                        expiryDateEditText.setTextColor(bindCardDesignVO.getTxtExpiryDate().getColor());
                    }
                    if (bindCardDesignVO.getTxtExpiryDate().getFontTypeFace() != null) {
                        expiryDateEditText.setTypeface(bindCardDesignVO.getTxtExpiryDate().getFontTypeFace());
                    }
                    if (bindCardDesignVO.getTxtExpiryDate().getSize() != 0) {
                        expiryDateEditText.setTextSize(bindCardDesignVO.getTxtExpiryDate().getSize());
                    }
                }

                if (bindCardDesignVO.getTxtCvv() != null) {
                    if (bindCardDesignVO.getTxtCvv().getColor() != 0) {
                        cvvEditText.setTextColor(bindCardDesignVO.getTxtCvv().getColor());
                    }
                    if (bindCardDesignVO.getTxtCvv().getFontTypeFace() != null) {
                        cvvEditText.setTypeface(bindCardDesignVO.getTxtCvv().getFontTypeFace());
                    }
                    if (bindCardDesignVO.getTxtCvv().getSize() != 0) {
                        cvvEditText.setTextSize(bindCardDesignVO.getTxtCvv().getSize());
                    }
                }

                if (bindCardDesignVO.getSubmitButton() != null) {
                    if (bindCardDesignVO.getSubmitButton().getTextColorStateList() != null) {
                        submitButton.setTextColor(bindCardDesignVO.getSubmitButton().getTextColorStateList());
                    }
                    if (bindCardDesignVO.getSubmitButton().getBackgroundDrawable() != null ) {
                        submitButton.setBackground(bindCardDesignVO.getSubmitButton().getBackgroundDrawable());
                    }
                    if (bindCardDesignVO.getSubmitButton().getTextTypeface() != null) {
                        submitButton.setTypeface(bindCardDesignVO.getSubmitButton().getTextTypeface());
                    }
                    if (bindCardDesignVO.getSubmitButton().getTextSize() != 0) {
                        submitButton.setTextSize(bindCardDesignVO.getSubmitButton().getTextSize());
                    }
                }
            }
        }
    }

    private void readIntentData() {
        // The design and listener come from the WalletDataStore singleton, not from the intent.
        designVo = WalletDataStore.getInstance().getDesignVO();
        bindCardController = WalletDataStore.getInstance().getBindCardListener();

        if (getIntent() != null) {
            // The mode, wallet id, profile id, preset number and saved card id are all read from
            // the intent extras under these keys.
            bindCardViewType = (WalletSdkEnum.BindCardViewType)getIntent().getSerializableExtra("Bind_Card_Type_Mode");
            walletId = getIntent().getStringExtra("Bind_Card_Wallet_Id");
            profileId = getIntent().getStringExtra("Bind_Card_Profile_Id");
            panNumber = getIntent().getStringExtra("Bind_Card_Pan_Number");
            // The saved card is resolved once here; later code uses this object and does not look
            // it up again.
            savedCard = WalletDataStore.getInstance().getFilteredCardById(getIntent().getStringExtra("Bind_Card_DebitCredit_Card_Id"));
        }
    }

    /**
     * Makes this activity the one WalletDataStore and ViewControlManager refer to; the scanner
     * callbacks call it again on return.
     */
    private void registerCallbacks() {
        /* Register activity with data store as the listener */
        WalletDataStore.getInstance().setContext(this);
        ViewControlManager.getInstance().setBindCardActivity(this);
    }

    /**
     * Shared by the cancel button, a scanner closed without switching form, and a resume after a
     * pause; it always reports onCancelled before asking ViewControlManager to close the screen.
     */
    private void finishBindCard() {
        UIUtil.dismissKeyboard(this);
        bindCardController.onCancelled();
        ViewControlManager.getInstance().closeBindCardActivity();
    }

    /**
     * In new-entry mode attaches the number and expiry watchers plus the delete-key handler; the
     * CVV watcher is attached in both modes.
     */
    private void addTextWatchers() {
        if( isNewEntryMode() == true ) {
            cardNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The camera button shows only while the number field is empty.
                    if( cardNumberEditText.getText().length() != 0 ) {
                        cameraButton.setVisibility(View.GONE);
                    } else {
                        cameraButton.setVisibility(View.VISIBLE);
                    }

                    cardNumberLayout.clearError();
                    String input = s.toString();
                    // Detection starts from the second character, so a lone "4" still shows the
                    // generic logo. Below two characters the logo resets and the CVV limit goes
                    // back to three.
                    if( input.length() >= 2) {
                        detectCardType(input);
                    } else if( input.length() < 2 ){
                        cardTypeImage.setImageResource(R.drawable.logo_cards_entry);
                        cvvLayout.getCustomEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    /* Keep a separator after every group of four digits */
                    for( int i = 1;i < s.length(); ) {
                        // Indexes 4, 9 and 14 (i = 5, 10, 15) must hold the separator, and any
                        // separator elsewhere is removed. Trace "41111": index 4 holds '1', so a
                        // space goes in, giving "4111 1". Editing s triggers this watcher again;
                        // the nested run finds the text already formatted and makes no change.
                        int modulo = ++i%5;
                        if( modulo == 0) {
                            if( s.charAt(i - 1) != cardNumberSeparator ) {
                                s.insert(i - 1, String.valueOf(cardNumberSeparator));
                            }
                        } else if( modulo > 0 ) {
                            if( s.charAt(i - 1) == cardNumberSeparator ) {
                                s.delete(i - 1, i);
                            }
                        }
                    }

                    // Marks the number as edited, so leaving the field or pressing the editor
                    // action validates it with messages.
                    pendingValidation = true;
                    // Passing false keeps the number's own error hidden while typing; other
                    // invalid fields still show theirs.
                    validateField(cardNumberEditText, false);
                }
            });

            cardNumberEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // On release of the delete key, a separator just before the cursor is skipped,
                    // so the next delete removes a digit. Trace "4111 5" with the cursor at the
                    // end: deleting "5" leaves "4111 ", the cursor moves before the space, and the
                    // next delete gives "411 ", which the watcher trims to "411". Returning false
                    // lets normal key handling continue.
                    if( keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP ) {
                        int selectionEnd = cardNumberEditText.getSelectionEnd();
                        if( selectionEnd > 0 ) {
                            Editable editable = new SpannableStringBuilder(cardNumberEditText.getText());
                            if( editable.charAt(selectionEnd - 1) == cardNumberSeparator ) {
                                cardNumberEditText.setSelection(selectionEnd - 1);
                            }
                        }
                    }
                    return false;
                }
            });

            expiryDateEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String input = s.toString();

                    // When characters are added and the text reaches two, a slash is appended and
                    // the cursor moved to the end. setText re-enters this watcher, but the new
                    // text is three long, so nothing more happens.
                    if(count > before) {
                        if(input.length() == 2) {
                            String temp =  input + "/";
                            expiryDateEditText.setText(temp);
                            expiryDateEditText.setSelection(expiryDateEditText.getText().length());
                        }
                    } else {
                        // A deletion at index 2 drops the last remaining character as well;
                        // deleting the slash from "12/" leaves "12", which becomes "1".
                        if(start == 2) {
                            String temp = input.substring(0, input.length() - 1);
                            expiryDateEditText.setText(temp);
                            expiryDateEditText.setSelection(expiryDateEditText.getText().length());
                        }
                    }

                    // Typing clears the message until the next validation shows it again.
                    expiryDateLayout.clearError();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // validateField returns the expiry date's own validity, so focus moves to the
                    // CVV once the date is valid, even while the number is still invalid.
                    if( validateField(expiryDateEditText, false) == true ) {
                        pendingValidation = false;
                        cvvEditText.requestFocus();
                    } else {
                        // Four digits that fail (for example month 13, or an expired date) still
                        // move focus to the CVV, but validation stays pending so the next editor
                        // action or focus loss shows the message.
                        if (s.toString().replace("/", "").length() == 4) {
                            cvvEditText.requestFocus();
                        }
                        pendingValidation = true;
                    }
                }
            });
        }

        cvvEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvvLayout.clearError();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid CVV ends entry: the keyboard is hidden and focus moves to the main
                // layout.
                if( validateField(cvvEditText, false) == true ) {
                    pendingValidation = false;
                    UIUtil.dismissKeyboard(WalletSdkBindCardActivity.this);
                    mainLayout.requestFocus();
                } else {
                    pendingValidation = true;
                }
            }
        });
    }

    /**
     * Each field gets its own instance; it dispatches on which view fired and returns true,
     * consuming the action so the keyboard's default handling does not run.
     */
    private TextView.OnEditorActionListener createEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if( v.equals(cardNumberEditText) ) {
                    // The card number is validated on every editor action, regardless of
                    // pendingValidation.
                    validateField(cardNumberEditText, true);
                    expiryDateEditText.requestFocus();
                }
                else if( v.equals(expiryDateEditText) ) {
                    /* Perform checking on Expiry Date if there are changes on it */
                    if( pendingValidation == true ) {
                        // Validates only after an unvalidated edit, then clears the shared flag
                        // before moving focus on.
                        validateField(expiryDateEditText, true);
                        pendingValidation = false;
                    }
                    cvvEditText.requestFocus();
                }
                else if( v.equals(cvvEditText) ) {
                    if( pendingValidation == true ) {
                        // Same rule as for the expiry date, but focus then leaves the fields,
                        // since the CVV is the last one.
                        validateField(cvvEditText, true);
                        pendingValidation = false;
                    }
                    /* Remove focus possibly there is nothing left to enter */
                    UIUtil.dismissKeyboard(WalletSdkBindCardActivity.this);
                    mainLayout.requestFocus();
                }
                return true;
            }
        };
    }

    /**
     * Clears the error shown on each of the three layouts.
     */
    private void clearLayoutErrors() {
        cardNumberLayout.clearError();
        expiryDateLayout.clearError();
        cvvLayout.clearError();
    }

    private boolean isNewEntryMode() {
        // Any other mode value, including null, counts as saved-card mode.
        return bindCardViewType == WalletSdkEnum.BindCardViewType.BindCardNewEntry;
    }

    /* OnClicked Methods */
    public void btnCameraOnClicked(View view) {
        // Set before the scanner starts, so the onResume that follows its return skips the
        // cancellation path.
        cameraScanning = true;
        ViewControlManager.getInstance().startCardScanner(new CardScanListener() {
            @Override
            public void onCardScanned(CreditCard creditCard) {

                /* Register the callbacks again after coming back from the card scanner */
                registerCallbacks();

                // An empty scan result is ignored and the current text kept; otherwise the number
                // replaces the field's text and sets the logo.
                if( !StringFormatUtil.isEmptyString(creditCard.cardNumber) ) {
                    panNumber = creditCard.cardNumber;
                    cardNumberLayout.setText(panNumber);
                    detectCardType(panNumber);
                }
            }

            @Override
            public void onScanStatusChanged(boolean switchForm) {
                /* Register the callbacks again after coming back from the card scanner */
                registerCallbacks();

                // Any scan result is dropped. Without switchForm, the whole
                // bind-card flow is closed as cancelled.
                panNumber = null;

                if( switchForm == false ){
                    finishBindCard();
                }
            }
        });
    }

    @Override
    public void btnCancelOnClicked(View view) {
        finishBindCard();
    }

    public void btnSubmitOnClicked(View view) {
        /* Flag lets mainLayoutOnClicked() skip the validation */
        isSubmitting = true;
        // Hides the keyboard; the flag set above makes mainLayoutOnClicked skip validation and
        // then resets itself.
        mainLayoutOnClicked(view);

        // The spaces are removed from the number; the expiry date is sent as shown, with its
        // slash, and the CVV as typed.
        String cardNumber = cardNumberEditText.getText().toString();

        /* Remove spaces on validate card format */
        if( !StringFormatUtil.isEmptyString(cardNumber) ) {
            cardNumber = cardNumber.replaceAll(" ","");
        }

        String expiryDate = expiryDateEditText.getText().toString();
        String cvv = cvvEditText.getText().toString();

        // No validation happens here; the submit button's enabled state, set by validateField,
        // decides whether this handler can be reached.
        SSWalletCardVO creditDebitCard = new SSWalletCardVO();
        creditDebitCard.setCardNumber(cardNumber);
        creditDebitCard.setExpiryDate(expiryDate);
        creditDebitCard.setCvv(cvv);

        // The saved card's id is attached only in BindCardSubsequentCharge mode, which needs
        // savedCard to be non-null.
        if( bindCardViewType.equals(WalletSdkEnum.BindCardViewType.BindCardSubsequentCharge) ) {
            creditDebitCard.setCardId(savedCard.getCardId());
        }
        creditDebitCard.setProfileId(profileId);

        SSBindCardModelVO ssBindCardModelVO = new SSBindCardModelVO();
        SSBindCardDetailVO ssBindCardDetailVO = new SSBindCardDetailVO();

        ssBindCardModelVO.setWalletId(walletId);
        ssBindCardModelVO.setBindCardDetail(ssBindCardDetailVO);
        ssBindCardModelVO.getBindCardDetail().setCreditDebitCard(creditDebitCard);
        // Hands the model to the listener; this handler does not close the screen.
        bindCardController.onBindCardSuccess(ssBindCardModelVO);
    }

    public void mainLayoutOnClicked(View view) {
        // A tap on the background hides the keyboard and, unless it comes from submit, validates
        // every field with messages shown.
        UIUtil.dismissKeyboard(WalletSdkBindCardActivity.this);

        /* Check if the process is from btnSubmitOnClicked() */
        if( isSubmitting == true ) {
            isSubmitting = false;
        } else {
            validateField(null, true);
        }
    }

    /* Basic pipeline methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentViewWithAnimation(R.layout.ss_activity_wallet_sdk_bindcard, false);
        // Order matters: views are found before anything uses them, intent data is read before
        // applyDesign and setupUi branch on it, and the activity registers itself last.
        bindViews();
        readIntentData();
        applyDesign();
        setupUi();
        registerCallbacks();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        /* Check if the focused field is valid */
        if( view.equals(mainLayout) ) {
            if( hasFocus == true ){
                validateField(null, true);
            }
        } else {
            if( hasFocus == false ) {
                if( pendingValidation == true ) {
                    // Any view other than mainLayout is cast; setupUi registers this listener only
                    // on the custom edit texts.
                    validateField((CustomClearableEditText) view, true);
                }
            }
        }

        if ( view instanceof CustomClearableEditText ) {
            /* Update hint Spanned */
            if( hasFocus == false ) {
                // An empty field losing focus gets its plain hint back; for the number field the
                // logo and camera button are hidden too.
                if( view == cardNumberLayout.getCustomEditText() && cardNumberLayout.getText().isEmpty() ) {
                    cardTypeImage.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                    cardNumberLayout.resetHint(R.color.textfield_hint, this);
                } else if( view == expiryDateLayout.getCustomEditText() && expiryDateLayout.getText().isEmpty() ) {
                    expiryDateLayout.resetHint(R.color.textfield_hint, this);
                } else if( view == cvvLayout.getCustomEditText() && cvvLayout.getText().isEmpty() ) {
                    cvvLayout.resetHint(R.color.textfield_hint, this);
                }
            } else {
                // An empty field gaining focus shows its hint through showPrefix; the number field
                // also brings back the logo and camera button.
                if (view == cardNumberLayout.getCustomEditText() && cardNumberLayout.getText().isEmpty()) {
                    cardTypeImage.setVisibility(View.VISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                    cardNumberLayout.showPrefix("", R.color.textfield_text, getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_CARD_NUMBER_HINT), R.color.textfield_hint, 200, 45, this);

                } else if (view == expiryDateLayout.getCustomEditText() && expiryDateLayout.getText().isEmpty()) {
                    expiryDateLayout.showPrefix("", R.color.textfield_text, getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_EXPIRY_DATE_HINT), R.color.textfield_hint, 200, 0, this);

                } else if (view == cvvLayout.getCustomEditText() && cvvLayout.getText().isEmpty()) {
                    cvvLayout.showPrefix("", R.color.textfield_text, getResources().getString(R.string.SSMOBILEWALLETSDK_BIND_CARD_CVV_HINT), R.color.textfield_hint, 200, 0, this);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including the card scanner opening, sets this flag.
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume the number field takes focus and the keyboard is forced open, before any
        // cancellation check.
        cardNumberEditText.requestFocus();

        /* Show the soft keyboard */
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        /* Skip finish() here if it is coming back from card scan activity */
        if( cameraScanning == true ) {
            cameraScanning = false;
        } else {
            /* When the activity is opened again from Android OS, just finish it. It will be counted as cancellation */
            if (wasPaused == true) {
                finishBindCard();
                wasPaused = false;
            }
        }
    }
}
