/*
 * Gates limited features by daily counters, a validity window and purchase state, and shows the
 * dialogs that steer the user to buying or logging in. Two daily counters live in preferences. The
 * first is a per-key "yyyyMMdd:count" record in SoundPreferences, checked by isWithinDailyQuota
 * and raised by recordDailyQuery. The second is a single "yyyyMMdd-count" search record in
 * SettingsStore, checked by canQueryToday and raised by incrementDailyCount. Limits switch between
 * a valid-period value and an out-of-period value chosen by isWithinValidPeriod, and the static
 * dialogShowing flag is shared by both dialog methods.
 */
package cn.telleto.android.digitize.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.settings.AppSettings;

import cn.telleto.android.digitize.activity.LoginActivity;
import cn.telleto.android.digitize.activity.ProductTradeActivity;
import cn.telleto.android.digitize.activity.QuickSearchActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class AppModeUtils {
    /**
     * Set to true before a dialog is built and cleared only by that dialog's click and cancel
     * handlers; while it is true, both show methods return immediately, so their dialogs never
     * stack.
     */
    private static boolean dialogShowing = false;

    public AppModeUtils() {
    }

    /**
     * Builds the two-line HTML notice used by the type-3 dialogs. The first line puts a red limit
     * between the home_deadline_str0 and home_deadline_str1 texts; the second uses str3 when
     * logged in or str2 otherwise, then appends str4. The valid-period limit is used only when
     * withinPeriod is true and that limit is above zero. With validLimit 0 and invalidLimit 3, the
     * red number is 3 even inside the period.
     */
    public static String buildDeadlineHtml(final Activity activity, boolean loggedIn, boolean withinPeriod) {
        SettingsStore preferences = SettingsStore.getInstance();
        int validLimit = preferences.getValidateSearchWordTime();
        int invalidLimit = preferences.getInvalidateSearchWordTime();
        StringBuffer html = new StringBuffer();
        if(withinPeriod && validLimit > 0) {
            html.append("<font color=\'#222222\'>");
            html.append(activity.getString(R.string.home_deadline_str0));
            html.append("</font>");
            html.append("<font color=\'#ff0000\'>");
            html.append(validLimit);
            html.append("</font>");
            html.append("<font color=\'#222222\'>");
            html.append(activity.getString(R.string.home_deadline_str1));
            html.append("</font>");
        } else {
            html.append("<font color=\'#222222\'>");
            html.append(activity.getString(R.string.home_deadline_str0));
            html.append("</font>");
            html.append("<font color=\'#ff0000\'>");
            html.append(invalidLimit);
            html.append("</font>");
            html.append("<font color=\'#222222\'>");
            html.append(activity.getString(R.string.home_deadline_str1));
            html.append("</font>");
        }

        // Html.fromHtml collapses plain line breaks, so the second line needs an explicit <br>
        // tag.
        html.append("<br>");
        html.append("<font color=\'#222222\'>");
        if(loggedIn) {
            html.append(activity.getString(R.string.home_deadline_str3));
        } else {
            html.append(activity.getString(R.string.home_deadline_str2));
        }

        html.append(activity.getString(R.string.home_deadline_str4));
        html.append("</font>");
        return html.toString();
    }

    // The stored record has the form yyyyMMdd:count
    public static boolean isWithinDailyQuota(boolean unlimited, String key) {
        boolean allowed = false;
        if(AppSettings.verbose) {
            allowed = true;
        } else if(unlimited) {
            allowed = true;
        } else {
            SoundPreferences soundPreferences = SoundPreferences.getInstance();
            if(soundPreferences == null) {
                allowed = true;
            } else {
                String record = soundPreferences.getSound(key);
                if(StringTool.isEmptyString(record)) {
                    allowed = true;
                } else {
                    int separator = record.indexOf(":");
                    // indexOf gives -1 when there is no colon and 0 when the date part is empty;
                    // both are treated as unreadable.
                    if(separator <= 0) {
                        soundPreferences.putSound(key, "");
                        allowed = true;
                    } else {
                        String recordDate = record.substring(0, separator);
                        String pattern = "yyyyMMdd";
                        // The dates are compared as yyyyMMdd text, so a record counts as today's
                        // only when its prefix matches exactly.
                        String today = TimeUtils.formatCurrentTime(pattern);
                        if(today.equals(recordDate)) {
                            int limit = SettingsStore.getInstance().getPlaySoundTime();
                            int countStart = separator + 1;
                            // The count part is parsed without a digit check, so it must be a
                            // decimal number, which is how recordDailyQuery writes it.
                            int count = Integer.parseInt(record.substring(countStart));
                            if(count < limit) {
                                allowed = true;
                            }
                        } else {
                            soundPreferences.putSound(key, "");
                            allowed = true;
                        }
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * The period counts as valid unless both bounds are set (non-zero) and now falls outside them;
     * if either bound is 0, the period is open. The comparison uses raw millisecond values and
     * includes both ends: with startLine 1000 and deadLine 5000, now 5000 gives true and now 5001
     * gives false.
     */
    public static boolean isWithinValidPeriod() {
        SettingsStore preferences = SettingsStore.getInstance();
        long now = TimeUtils.getCurrentTime();
        long startLine = preferences.getStartLine();
        long deadLine = preferences.getDeadLine();
        boolean valid = true;
        if(startLine != 0L && deadLine != 0L) {
            String pattern = "yyyyMMdd";
            String startText = TimeUtils.formatTime(startLine, pattern);
            int startDate = Integer.parseInt(startText);
            String currentText = TimeUtils.formatTime(now, pattern);
            int currentDate = Integer.parseInt(currentText);
            String deadText = TimeUtils.formatTime(deadLine, pattern);
            int deadDate = Integer.parseInt(deadText);
            String tag = "isDeadline";
            Logger.error(tag, "startDate = " + startDate);
            Logger.error(tag, "curDate = " + currentDate);
            Logger.error(tag, "deadDate = " + deadDate);
            if(startLine > now || now > deadLine) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * True when no payment configuration can be loaded, so there is nothing to buy and the buy
     * links are left out.
     */
    public static boolean isPurchaseHidden() {
        return TradeLoader.load() == null;
    }

    /**
     * Compares the counter kept by incrementQueryCount with the configured market count, and a
     * counter of 0 never matches. With getMarketTimes 3, the result is true only while the counter
     * is exactly 3, which is a single call before the next increment moves past it.
     */
    public static boolean isQuotaReached() {
        SettingsStore preferences = SettingsStore.getInstance();
        int quitTimes = preferences.getQuitAppTimes();
        boolean reached = false;
        if(quitTimes != 0) {
            SettingsStore marketPreferences = SettingsStore.getInstance();
            int marketTimes = marketPreferences.getMarketTimes();
            if(quitTimes == marketTimes) {
                reached = true;
            }
        }

        return reached;
    }

    // The stored record has the form yyyyMMdd-count; returns true once today's limit is used up
    public static boolean canQueryToday() {
        // Starts from "limit reached" and clears that only when today's count is below the current
        // period's limit. The count defaults to 1 when there is no readable record for today or
        // its count part is not numeric. Example: a record "<today>-4" outside the period, with
        // getInvalidateSearchWordTime 5, gives count 4; since 4 < 5, the result is false.
        boolean limitReached = true;
        SettingsStore preferences = SettingsStore.getInstance();
        boolean withinPeriod = isWithinValidPeriod();
        String record = preferences.getSearchWordTime();
        boolean empty = StringTool.isEmptyString(record);
        int count = 1;
        int separator;
        if(!empty) {
            String separatorText = "-";
            separator = record.indexOf(separatorText);
            // The date is read only when the dash follows at least one character; a record from an
            // earlier day leaves the count at its default of 1.
            if(separator > 0) {
                String pattern = "yyyyMMdd";
                String today = TimeUtils.formatCurrentTime(pattern);
                String recordDate = record.substring(0, separator);
                boolean sameDay = today.equals(recordDate);
                if(sameDay) {
                    separator += 1;
                    String countText = record.substring(separator);
                    boolean numeric = StringTool.isNumeric(countText);
                    if(numeric) {
                        count = Integer.parseInt(countText);
                    }
                }
            }
        }

        StringBuilder countLog = new StringBuilder();
        String countLabel = "今天已经查词次数为";
        String countMessage = countLog.append(countLabel).append(count).toString();
        Logger.error("TAG", countMessage);
        if(withinPeriod) {
            int limit = preferences.getValidateSearchWordTime();
            StringBuilder limitLog = new StringBuilder();
            String limitLabel = "有效期内查词次数为";
            String limitMessage = limitLog.append(limitLabel).append(limit).toString();
            Logger.error("TAG", limitMessage);
            if(count < limit) {
                limitReached = false;
            }
        } else {
            int limit = preferences.getInvalidateSearchWordTime();
            StringBuilder limitLog = new StringBuilder();
            String limitLabel = "有效期外查词次数为";
            String limitMessage = limitLog.append(limitLabel).append(limit).toString();
            Logger.error("TAG", limitMessage);
            if(count < limit) {
                limitReached = false;
            }
        }

        return limitReached;
    }

    /**
     * Builds an upsell dialog whose text depends on type. Type 1 also reveals the image view, 3
     * shows the deadline HTML, 6 fills in the current period's search limit, and 2, 4 and 5 set
     * fixed texts; any other type keeps the layout's own text. When not logged in, a stored buyer
     * name turns the confirm button into a login for that earlier buyer and the cancel view into
     * an underlined buy link. Without a stored name, the cancel view offers login instead.
     */
    public static void showNoBuyDialog(final Activity activity, final boolean loggedIn, int type) {
        if(!dialogShowing) {
            dialogShowing = true;
            final Dialog noBuyDialog = new Dialog(activity, R.style.MyDialog);
            View contentView = View.inflate(activity, R.layout.dialog_image, null);
            TextView contentText = (TextView)contentView.findViewById(R.id.dialog_content_text);
            switch(type) {
                case 1:
                    contentView.findViewById(R.id.dialog_content_image).setVisibility(View.VISIBLE);
                    contentText.setText(R.string.ciku_down_nobuy);
                    break;
                case 2:
                    contentText.setText(R.string.play_sound_nobuy);
                    break;
                case 3:
                    boolean withinPeriod = isWithinValidPeriod();
                    String deadlineHtml = buildDeadlineHtml(activity, loggedIn, withinPeriod);
                    contentText.setText(Html.fromHtml(deadlineHtml));
                    break;
                case 4:
                    contentText.setText(R.string.use_camera_nobuy);
                    break;
                case 5:
                    contentText.setText(R.string.word_plan_nobuy);
                    break;
                case 6:
                    // Starts from the out-of-period limit and swaps in the valid-period limit when
                    // isWithinValidPeriod is true; unlike buildDeadlineHtml, a valid limit of 0 is
                    // still used here.
                    SettingsStore preferences = SettingsStore.getInstance();
                    int limit = preferences.getInvalidateSearchWordTime();
                    if(isWithinValidPeriod()) {
                        SettingsStore validPreferences = SettingsStore.getInstance();
                        limit = validPreferences.getValidateSearchWordTime();
                    }

                    String reviewFormat = activity.getString(R.string.word_review_nobuy);
                    // word_review_nobuy needs one format specifier that accepts the Integer limit;
                    // for example, a limit of 10 puts 10 at that position.
                    String reviewText = String.format(reviewFormat, new Object[]{Integer.valueOf(limit)});
                    contentText.setText(reviewText);
            }

            // The confirm button defaults to the purchase label and opens ProductTradeActivity;
            // the not-logged-in branches below may relabel and rewire it.
            Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
            sureButton.setText(R.string.trade_license_btn);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noBuyDialog.dismiss();
                    Intent intent = new Intent(activity, ProductTradeActivity.class);
                    activity.startActivity(intent);
                    dialogShowing = false;
                }
            });
            TextView cancelButton = (TextView)contentView.findViewById(R.id.cancelBtn);
            // Logged-in users see only the confirm button.
            if(loggedIn) {
                cancelButton.setVisibility(View.GONE);
            } else {
                SettingsStore buyerPreferences = SettingsStore.getInstance();
                String buyerName = buyerPreferences.getBuyUserName();
                if(!StringTool.isEmptyString(buyerName)) {
                    // Names starting with a digit or a non-GBK character show three characters, others one
                    boolean shortPrefix = true;
                    if(StringTool.isDigitChar(buyerName.charAt(0))) {
                        shortPrefix = false;
                    } else {
                        String firstChar = buyerName.substring(0, 1);
                        if(!StringTool.isValidGbk(firstChar)) {
                            shortPrefix = false;
                        }
                    }

                    int prefixLength = 3;
                    if(shortPrefix) {
                        prefixLength = 1;
                    }

                    // The button reads the login_buyed text followed by "(", the name prefix and
                    // "...)", so a three-character prefix abc gives "(abc...)" after that text.
                    StringBuilder buttonBuilder = (new StringBuilder()).append(activity.getString(R.string.login_buyed)).append("(");
                    String namePrefix = buyerName.substring(0, prefixLength);
                    String buttonText = buttonBuilder.append(namePrefix).append("...)").toString();
                    sureButton.setText(buttonText);
                    StringBuilder linkBuilder = (new StringBuilder()).append("<u>");
                    String buyNow = activity.getString(R.string.account_buy_now);
                    String linkHtml = linkBuilder.append(buyNow).append("</u>").toString();
                    cancelButton.setText(Html.fromHtml(linkHtml));
                    // Replaces the listener set above, so in this case the confirm button opens
                    // LoginActivity for a result instead of the purchase screen.
                    sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noBuyDialog.dismiss();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("tipBindPhone", true);
                            intent.putExtra("loginRequestFrom", 2);
                            // The calling activity's onActivityResult receives request code 27;
                            // the extras ask for the phone-binding tip and mark the request source
                            // as 2.
                            activity.startActivityForResult(intent, 27);
                            dialogShowing = false;
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noBuyDialog.dismiss();
                            Intent intent = new Intent(activity, ProductTradeActivity.class);
                            activity.startActivity(intent);
                            dialogShowing = false;
                        }
                    });
                } else {
                    cancelButton.setText(R.string.dialog_login_now);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noBuyDialog.dismiss();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("tipBindPhone", true);
                            intent.putExtra("loginRequestFrom", 2);
                            activity.startActivityForResult(intent, 27);
                            dialogShowing = false;
                        }
                    });
                }
            }

            // Cancelling by the back key or an outside touch, where the dialog allows it, only
            // clears the shared flag and opens nothing.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }

            };
            noBuyDialog.setOnCancelListener(cancelListener);
            noBuyDialog.show();
            noBuyDialog.setContentView(contentView);
        }
    }

    /**
     * Variant for the quick-search entry point. Types 2 and 4 pick the same sound texts, chosen by
     * login state; type 3 appends a login-dependent suffix to the deadline HTML. The whole message
     * passes through Html.fromHtml, so plain-text resources follow HTML whitespace rules. The
     * confirm button opens the full app at QuickSearchActivity and finishes the current activity,
     * and the login view appears only for logged-out users.
     */
    public static void showQuickSearchDialog(final Activity activity, boolean loggedIn, int type) {
        if(!dialogShowing) {
            dialogShowing = true;
            final Dialog quickDialog = new Dialog(activity, R.style.MyDialog);
            View contentView = View.inflate(activity, R.layout.dialog_large_text, null);
            TextView contentText = (TextView)contentView.findViewById(R.id.dialog_content_text);
            // Types other than 2, 3 and 4 keep this empty message.
            String message = "";
            if(type == 2) {
                if(loggedIn) {
                    message = activity.getString(R.string.quick_search_sound_nobuy2);
                } else {
                    message = activity.getString(R.string.quick_search_sound_nobuy1);
                }
            } else if(type == 3) {
                boolean withinPeriod = isWithinValidPeriod();
                StringBuilder htmlBuilder = new StringBuilder();
                String deadlineHtml = buildDeadlineHtml(activity, loggedIn, withinPeriod);
                // The suffix is joined directly after the last </font> of the deadline HTML, with
                // no line break between them.
                String prefix = htmlBuilder.append(deadlineHtml).toString();
                if(loggedIn) {
                    String suffix = activity.getString(R.string.quick_search_word_nobuy2);
                    message = prefix + suffix;
                } else {
                    String suffix = activity.getString(R.string.quick_search_word_nobuy1);
                    message = prefix + suffix;
                }
            } else if(type == 4) {
                if(loggedIn) {
                    message = activity.getString(R.string.quick_search_sound_nobuy2);
                } else {
                    message = activity.getString(R.string.quick_search_sound_nobuy1);
                }
            }

            String html = message;
            contentText.setText(Html.fromHtml(html));
            Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
            sureButton.setBackgroundResource(R.drawable.btn_rectangle_orange);
            int startAppText = R.string.start_app;
            sureButton.setText(startAppText);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing
                    // QuickSearchActivity in the task is brought forward and the activities above
                    // it are closed, instead of a second copy being stacked.
                    int clearTopFlag = 67108864;
                    Intent intent = new Intent();
                    intent.addFlags(clearTopFlag);
                    Activity target = activity;
                    Class targetClass = QuickSearchActivity.class;
                    intent.setClass(target, targetClass);
                    activity.startActivity(intent);
                    // finish() comes after startActivity, so the calling activity leaves the back
                    // stack once the target has been launched.
                    activity.finish();
                    dialogShowing = false;
                    quickDialog.dismiss();
                }
            });
            TextView cancelButton = (TextView)contentView.findViewById(R.id.cancelBtn);
            if(loggedIn) {
                cancelButton.setVisibility(View.GONE);
            } else {
                int loginNowText = R.string.login_now;
                cancelButton.setText(loginNowText);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quickDialog.dismiss();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("tipBindPhone", true);
                        intent.putExtra("loginRequestFrom", 2);
                        activity.startActivityForResult(intent, 27);
                        dialogShowing = false;
                        quickDialog.dismiss();
                    }
                });
            }

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }

            };
            quickDialog.setOnCancelListener(cancelListener);
            quickDialog.show();
            quickDialog.setContentView(contentView);
        }
    }

    /**
     * Counterpart of isWithinDailyQuota; unlimited users and empty keys are not counted. An empty
     * record, or one with nothing before its colon, becomes "<today>:1". Otherwise the stored date
     * prefix is kept and only the count grows, so "<today>:2" becomes "<today>:3". Resetting a
     * record from an earlier day is left to isWithinDailyQuota, which blanks such records.
     */
    public static void recordDailyQuery(boolean unlimited, String key) {
        if(!unlimited) {
            if(!StringTool.isEmptyString(key)) {
                SoundPreferences soundPreferences = SoundPreferences.getInstance();
                String record = soundPreferences.getSound(key);
                String pattern = "yyyyMMdd";
                String today = TimeUtils.formatCurrentTime(pattern);
                boolean empty = StringTool.isEmptyString(record);
                String newRecord;
                int count;
                StringBuilder recordBuilder;
                if(empty) {
                    newRecord = today + ":" + 1;
                } else {
                    String separatorText = ":";
                    int separator = record.indexOf(separatorText);
                    if(separator <= 0) {
                        newRecord = today + ":" + 1;
                    } else {
                        int countStart = separator + 1;
                        // The count part is parsed without a check, so it must be decimal digits,
                        // as this method writes it.
                        count = Integer.parseInt(record.substring(countStart));
                        int newCount = count + 1;
                        recordBuilder = new StringBuilder();
                        String prefix = record.substring(0, countStart);
                        newRecord = recordBuilder.append(prefix).append(newCount).toString();
                    }
                }

                soundPreferences.putSound(key, newRecord);
            }
        }
    }

    /**
     * Adds one to the quit counter that isQuotaReached compares with the market count;
     * showQuitDialog calls this on every invocation.
     */
    public static void incrementQueryCount() {
        SettingsStore preferences = SettingsStore.getInstance();
        int quitTimes = preferences.getQuitAppTimes();
        SettingsStore updatePreferences = SettingsStore.getInstance();
        int newQuitTimes = quitTimes + 1;
        updatePreferences.setQuitAppTimes(newQuitTimes);
    }

    /**
     * Writer for the record that canQueryToday reads. Every unreadable case (empty, no dash or a
     * leading dash, another day, or a non-numeric count) restarts the record as today's date plus
     * "-1". Only a same-day numeric count is raised, so "<today>-4" becomes "<today>-5".
     */
    public static void incrementDailyCount() {
        SettingsStore preferences = SettingsStore.getInstance();
        String stored = preferences.getSearchWordTime();
        String pattern = "yyyyMMdd";
        String today = TimeUtils.formatCurrentTime(pattern);
        boolean empty = StringTool.isEmptyString(stored);
        StringBuilder builder;
        if(empty) {
            builder = new StringBuilder();
            String initialSuffix = "-1";
            String newValue = builder.append(today).append(initialSuffix).toString();
            preferences.setSearchWordTime(newValue);
        } else {
            String separator = "-";
            int separatorIndex = stored.indexOf(separator);
            if(separatorIndex <= 0) {
                builder = new StringBuilder();
                String initialSuffix = "-1";
                String newValue = builder.append(today).append(initialSuffix).toString();
                preferences.setSearchWordTime(newValue);
            } else {
                String storedDate = stored.substring(0, separatorIndex);
                boolean sameDay = today.equals(storedDate);
                if(!sameDay) {
                    builder = new StringBuilder();
                    String initialSuffix = "-1";
                    String newValue = builder.append(today).append(initialSuffix).toString();
                    preferences.setSearchWordTime(newValue);
                } else {
                    int countStart = separatorIndex + 1;
                    String countText = stored.substring(countStart);
                    boolean numeric = StringTool.isNumeric(countText);
                    if(!numeric) {
                        builder = new StringBuilder();
                        String initialSuffix = "-1";
                        String newValue = builder.append(today).append(initialSuffix).toString();
                        preferences.setSearchWordTime(newValue);
                    } else {
                        int count = Integer.parseInt(countText);
                        int newCount = count + 1;
                        StringBuilder valueBuilder = new StringBuilder();
                        // The record is rebuilt from today's date rather than copied; the result
                        // is the same because the day was just checked.
                        String newValue = valueBuilder.append(today).append(separator).append(newCount).toString();
                        preferences.setSearchWordTime(newValue);
                    }
                }
            }
        }

    }
}
