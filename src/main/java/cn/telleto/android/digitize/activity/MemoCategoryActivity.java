/*
 * Shows the memo categories as a list inside a fragment, with a title bar holding a sync button
 * and an edit button. Each time the fragment resumes, it reloads the active account and then the
 * categories. Without a user id it reads every stored category; with one it reads that user's
 * categories. When the list is empty, a tip view takes its place. Sync runs as an HttpTask that
 * reports back through onSuccess2 or onFailure, which clear the task and close the loading dialog.
 * New categories are written to local storage from a dialog, with the name checked and given a
 * local id first.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.fragment.BaseFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.CategoryAdapter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.util.List;

/**
 * 随手记 - 分类
 */
public class MemoCategoryActivity extends BaseFragment implements View.OnClickListener, HttpTaskListener {

    private TextView titleText;
    private Button syncButton;
    private View categoryContentView;
    private ListView categoryListView;
    private View noCategoryView;
    private TextView noCategoryTipText;
    private TextView noCategoryActionText;
    /**
     * Built in initViews and fed by refreshCategories; a null list given to setCategories empties
     * the shown list.
     */
    private CategoryAdapter adapter;

    /**
     * Request code for the login screen; onActivityResult only reacts to this code when the result
     * is RESULT_OK.
     */
    private static final int REQUEST_LOGIN_ACCOUNT = 27;
    /**
     * Empty strings stand for no logged-in user; an empty userId makes refreshCategories read all
     * local categories and makes the sync button open login instead.
     */
    private String accountToken = "", userId = "";
    private String userName = null;//用户名 ,如果是登录状态,则为userName

    private Button addButton;
    private Button editButton;

    /**
     * Set while a sync request is pending; both callbacks clear it, so syncCategories can cancel a
     * previous request before starting another.
     */
    private HttpTask syncTask = null;
    /**
     * Created lazily by showLoadingDialog and nulled by dismissLoadingDialog, so a dialog is
     * reused only while it is still showing.
     */
    private LoadingDialog loadingDialog8;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.memo_category, container, false);
        //init views
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account must load first, because refreshCategories picks its data source from
        // userId.
        loadAccount();
        refreshCategories();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rectangle_btn://同步
                // With no user id, sync cannot run, so the login screen opens instead; a
                // successful login comes back to onActivityResult, which starts the sync.
                if (StringTool.isEmptyString(userId)) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("tipBindPhone", false);
                    intent.putExtra("loginRequestFrom", 3);
                    startActivityForResult(intent, REQUEST_LOGIN_ACCOUNT);
                } else {
                    syncCategories();
                }
                break;
            case R.id.right_btn://编辑分类
                List<MemoCategory> categories = adapter.getCategories();
                // Editing opens only when the adapter holds more than one category; a null, empty
                // or single-entry list shows a toast instead.
                if (categories != null && categories.size() > 1) {
                    Intent intent = new Intent(getContext(), EditCatergloryActivity.class);
                    intent.putExtra("UID", userId);
                    intent.putExtra("USERNAME", userName);
                    startActivity(intent);
                } else {
                    ToastHelper.getInstance().showToastById(getContext(), R.string.no_category, 1000);
                }
                break;
            // Both add buttons open the same dialog.
            case R.id.addScbBtn02://添加分类
                showAddCategoryDialog();
                break;
            case R.id.addScbBtn01://添加分类
                showAddCategoryDialog();
                break;
            case R.id.noCategoryTV02://提示文本--触发同步按钮
                // Clicking the tip text goes through the sync button, so it also reaches the
                // login-or-sync choice.
                syncButton.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login, the order is account, then local list, then sync, so the sync sends the new
        // uid and token and the list is correct even if the sync fails.
        if (requestCode == REQUEST_LOGIN_ACCOUNT && resultCode == Activity.RESULT_OK) {
            loadAccount();
            refreshCategories();
            syncCategories();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess2(int from, ResponseData response) {
        // Cleared before anything else so a later syncCategories does not cancel a request that
        // has already finished.
        syncTask = null;
        dismissLoadingDialog();
        // Only the category sync task type started in syncCategories is handled here.
        if (from == 14) {
            // The server's data is shown as a toast whatever the outcome; the list reloads only
            // when message equals the success code.
            ToastHelper.getInstance().showToast(getContext(), String.valueOf(response.data), 1000);
            if (DataBusiness.SUCCESS_CODE.equals(response.message)) {
                refreshCategories();
            }
        }
    }

    @Override
    public void onFailure(int from) {
        syncTask = null;
        dismissLoadingDialog();
        if (from == 14) {
            ToastHelper.getInstance().showToastById(getContext(), R.string.sync_fail, 1000);
        }
    }
    //------------------------------------------------- Private Methods -------------------------------------------------//

    private void initViews(View rootView) {
        // This screen hides the title bar's left button and uses the rectangular one for sync.
        rootView.findViewById(R.id.left_btn).setVisibility(View.GONE);
        syncButton = (Button) rootView.findViewById(R.id.left_rectangle_btn);
        editButton = (Button) rootView.findViewById(R.id.right_btn);
        syncButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        syncButton.setText(R.string.memo_sync);
        editButton.setText(R.string.memo_edit);
        syncButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.centerTitle);
        categoryContentView = rootView.findViewById(R.id.categoryContentView);
        categoryListView = (ListView) rootView.findViewById(R.id.categoryListView);
        noCategoryView = rootView.findViewById(R.id.noCategoryView);
        noCategoryTipText = (TextView) rootView.findViewById(R.id.noCategoryTV01);
        noCategoryActionText = (TextView) rootView.findViewById(R.id.noCategoryTV02);
        addButton = (Button) rootView.findViewById(R.id.addScbBtn01);

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view is not a category item, and the last position in the list, are
                // ignored; with four categories, only positions 0 to 2 open anything.
                if (view.getId() == R.id.categoryItem && position < adapter.getCategories().size() - 1) {
                    MemoCategory category = (MemoCategory) adapter.getItem(position);
                    if (category != null) {
                        // Only categories with at least one memo open the word list; empty ones
                        // show a toast.
                        if(category.getMemoCount() > 0) {
                            Intent intent = new Intent(getContext(), MemoWordActivity.class);
                            // The id goes as a string, built by string concatenation, while the
                            // user id is sent as stored.
                            intent.putExtra("extra_cate_id", "" + category.getParentId());//parent_id
                            intent.putExtra("extra_uid", category.getSyncTime());//user_id
                            startActivity(intent);
                        }else{
                            ToastHelper.getInstance().showToastById(getContext(), R.string.category_no_word, 1000);
                        }
                    }
                }
            }
        });
        // The fragment itself is passed to the adapter along with the context.
        adapter = new CategoryAdapter(getContext(), this);
        categoryListView.setAdapter(adapter);

        noCategoryActionText.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void loadAccount() {
        // A null uid or auth from the stored user becomes an empty string, so later empty checks
        // and the sync parameters never see null.
        AccountInfo accountInfo = UserDao.getActiveUser();
        if (accountInfo != null) {
            userName = accountInfo.userName;
            userId = accountInfo.uid;
            userId = userId == null ? "" : userId;

            accountToken = accountInfo.auth;
            accountToken = accountToken == null ? "" : accountToken;
        } else {
            // With no active user, every account field is reset, so a logout is seen on the next
            // resume.
            accountToken = "";
            userId = "";
            userName = null;
        }
    }

    private void refreshCategories() {
        titleText.setText(R.string.memo);
        if (StringTool.isEmptyString(userId)) {
            // The local store is read when no user id is set.
            List<MemoCategory> categories = MemoDao.getAllCategories();
            if (!StringTool.isListEmpty(categories)) {
                adapter.setCategories(categories);
                categoryListView.setVisibility(View.VISIBLE);
                noCategoryView.setVisibility(View.GONE);
            } else {
                noCategoryTipText.setText(R.string.no_category_tip01);
                // The tip text joins three string resources, each wrapped in a font colour tag,
                // with the middle part underlined; Html.fromHtml turns this into styled text.
                String htmlText = "<font color='#999999'>" + getString(R.string.no_category_tip03)
                        + "</font><font color='#60b1f0'><u>" + getString(R.string.no_category_tip04)
                        + "</u></font><font color='#999999'>" + getString(R.string.no_category_tip05) + "</font>";
                noCategoryActionText.setText(Html.fromHtml(htmlText));
                // The adapter is emptied as well as hidden, so the edit button's size check sees
                // no categories.
                adapter.setCategories(null);
                categoryListView.setVisibility(View.GONE);
                noCategoryView.setVisibility(View.VISIBLE);
            }
        } else {
            // With a user id, only that user's categories are read.
            List<MemoCategory> categories = MemoDao.getCategories(userId, false, false);
            if (!StringTool.isListEmpty(categories)) {
                adapter.setCategories(categories);
                categoryListView.setVisibility(View.VISIBLE);
                noCategoryView.setVisibility(View.GONE);
            } else {
                noCategoryTipText.setText(R.string.no_category_tip02);
                String htmlText = "<font color='#999999'>" + getString(R.string.no_category_tip03)
                        + "</font><font color='#60b1f0'><u>" + getString(R.string.no_category_tip07)
                        + "</u></font><font color='#999999'>" + getString(R.string.no_category_tip06) + "</font>";
                noCategoryActionText.setText(Html.fromHtml(htmlText));
                adapter.setCategories(null);
                categoryListView.setVisibility(View.GONE);
                noCategoryView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void syncCategories() {
        // Without a network, the network settings dialog opens and no task is created.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this.getActivity());
            return;
        }
        // Any earlier request is cancelled, so at most one sync task is tracked at a time.
        if (syncTask != null) {
            syncTask.cancelTask();
            syncTask = null;
        }
        showLoadingDialog(R.string.syncing);
        // 14: 同步分类的任务类型
        syncTask = new HttpTask(14, new Object[]{userId, accountToken}, this);
        // The uid and token go in through the constructor array; execute only gets a single empty
        // string.
        String[] params = {""};
        syncTask.execute(params);
    }

    private void showAddCategoryDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        View dialogView = View.inflate(getContext(), R.layout.dialog_edittext, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_content_edittext);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title_text);

        editText.setSelectAllOnFocus(true);
        editText.setHint(R.string.create_word);
        dialogTitle.setText(R.string.memo_category_add);

        Button sureBtn = (Button) dialogView.findViewById(R.id.sureBtn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = editText.getText().toString();
                // Spaces are removed, then a second trim catches other whitespace, so a name of
                // only spaces is rejected and the field is cleared.
                nameText = StringTool.trimSpaces(nameText);
                if (nameText == null || nameText.trim().length() == 0) {
                    editText.setText("");
                    ToastHelper.getInstance().showToastById(getContext(), R.string.category_add_cateName_isNull, 1000);
                } else {
                    // The limit counts bytes in the default charset, not characters: in UTF-8,
                    // eight CJK characters take 24 bytes and pass, while nine take 27 and are
                    // rejected.
                    if (nameText.getBytes().length > 24) {
                        ToastHelper.getInstance().showToastById(getContext(), R.string.category_add_cateName_maxLength, 1000);
                    } else {
                        // Categories made while logged out are stored under user id "0".
                        String userID = (StringTool.isEmptyString(userId) ? "0" : userId);
                        MemoDao memoDao = null;
                        // A name that already exists for the same user id is rejected, and the
                        // dialog stays open.
                        if(memoDao.existsCategoryName(userID, nameText)){
                            ToastHelper.getInstance().showToastById(getContext(), R.string.category_exists, 1000);
                        }else {
                            // A new local id is taken from settings and stored back decremented
                            // only after a successful insert; if the store returns -5, this
                            // category gets -5 and the next one -6, while a failed insert leaves
                            // -5 for the next try.
                            int cateId = SettingsStore.getInstance().getDefaultIdForCreate();
                            MemoCategory memoCategory = new MemoCategory();
                            memoCategory.setParentId(cateId);//本地id, 每次创建成功后递减
                            memoCategory.setName(nameText);
                            memoCategory.setSyncTime(userID);//user_id
                            memoCategory.setDescription("0");
                            memoCategory.setUpdateTime(StringTool.getCurrentTime());
                            memoCategory.setMemoCount(0);
                            memoCategory.setCount(0);
                            memoCategory.setPosition(1);
                            // The colour field gets "scb" followed by the current time in
                            // milliseconds.
                            memoCategory.setColorHex("scb" + System.currentTimeMillis());

                            if (memoDao.insertCategory(memoCategory)) {
                                SettingsStore.getInstance().setDefaultIdForCreate(cateId - 1);
                                ToastHelper.getInstance().showToastById(getContext(), R.string.category_add_success, 1000);
                                refreshCategories();
                            } else {
                                ToastHelper.getInstance().showToastById(getContext(), R.string.category_add_fail, 1000);
                            }
                            // The dialog closes after both a successful and a failed insert, but
                            // stays open after the empty-name, length and duplicate checks.
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void dismissLoadingDialog() {
        // Only a showing dialog is dismissed and dropped; otherwise the reference is kept, and the
        // next showLoadingDialog call reuses it.
        if (loadingDialog8 != null && loadingDialog8.isShowing()) {
            loadingDialog8.dismissSafely();
            loadingDialog8 = null;
        }
    }

    private void showLoadingDialog(int tipTextID) {
        // A new dialog is made only when none is held, so its tip text is fixed by the first call
        // that creates it.
        if (loadingDialog8 == null) {
            loadingDialog8 = new LoadingDialog(getContext(), R.style.MyDialog, getString(tipTextID));
        }
        loadingDialog8.showSafely();
    }
}
