/*
 * Edits one note: a screen that loads or creates it, saves it to the note content provider, lets
 * the user pick a colour theme, sends the text by SMS and sets a reminder alarm. onCreate builds
 * the views, then initData picks ADD or EDITORVIEW from the launching intent's note and category
 * ids, then updateUi applies the theme and time labels. All methods share the info object, noteId,
 * catId and state; saveIfExit runs on every pause and from the save menu, inserting while state is
 * ADD and updating once a row id is known. The clock icon opens a time dialog whose confirm button
 * saves the note, reloads it and schedules an alarm broadcast for it.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.edu.seltetec.zxy.happynote.control.TextViewWithLine;
import cn.edu.seltetec.zxy.happynote.model.NoteInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.service.AlermReceiever;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity for viewing, creating and editing a single note.
 */
public class NoteContent extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initData, because query and setDefaultContent write into
        // etContent; updateUi then needs the info that initData builds.
        setContentView(R.layout.note_content_layout);
        initUI();
        initData();
        updateUi();
        super.onCreate(savedInstanceState);
    }

    /**
     * ADD means the next save inserts a row; EDITORVIEW means a row with noteId exists and saves
     * update it.
     */
    private enum STATE {
        EDITORVIEW, ADD
    };

    private STATE state;

    /**
     * The note being edited; query and setDefaultContent each replace it with a fresh object, so
     * other code should not hold on to an old reference.
     */
    NoteInfo info = null;

    private void initData() {
        state = STATE.ADD;
        // get extra note id
        noteId = this.getIntent().getIntExtra(NoteListActivity.NOTE_ID_KEY, -1);
        catId = this.getIntent().getIntExtra(NoteListActivity.CAT_ID_KEY, 1);// default category id is 1
        Log.i("HappyNote", "noteId:" + noteId + ",catId:" + catId);
        // Both ids present means an existing note is opened. If catId is -1 with no note id, this
        // test fails and the next branch runs, because -1 != 1.
        if (catId != -1 && noteId != -1) {
            state = STATE.EDITORVIEW;
            query(noteId, catId);
        } else if (catId != 1) {
            state = STATE.ADD;
            info = new NoteInfo();
        } else {
            info = new NoteInfo();
            setDefaultContent();
        }
    }

    /**
     * The ordinal of each constant is what is stored as bg_color and is also the index into
     * noteBgRes and titleBgRes.
     */
    public enum THEME {
        green(1), red(2), lightblue(2), lightyellow(4);
        int value = 0;

        THEME(int value) {
            this.value = value;
        }
    }

    TextViewWithLine etContent;
    ImageView imgShortMessage;
    RadioGroup rgSelectedTheme;
    RelativeLayout subTitleLayout;
    TextView tvNoteTitme, tvTimeMetion;
    private static final int INFO_DATA_DIALOG_TAG = 0x00;
    private static final int INFO_TIME_DIALOG_TAG = 0x01;
    View view = null;
    Button btnChooseData = null;
    TimePicker timePicker = null;
    /**
     * Shared by both dialogs: the date dialog writes year, month and day into it, and the time
     * dialog's confirm button adds hour and minute and reads the result.
     */
    Calendar selectCalendar = null;
    Dialog dialog = null;
    /**
     * Maximum number of characters of trimmed content copied into a derived title.
     */
    int cutContentForTitleLen = 30;// 字符数限制
    /**
     * -1 means no database row is known yet.
     */
    int noteId = -1;
    int catId = 1;
    ImageView imgTitleClock = null;
    RelativeLayout layoutContent = null;
    ImageView imgTitleSms = null;
    TextView tvnoteTime = null;
    THEME theme = THEME.red;
    /**
     * Indexed by THEME ordinal: green, red, lightblue, lightyellow, in the same order as
     * titleBgRes.
     */
    private int noteBgRes[] = {
            R.drawable.cornor_green_bg, R.drawable.cornor_lightred_bg,
            R.drawable.cornor_lightyeblue_bg, R.drawable.cornor_lightyellow_bg
    };
    private int titleBgRes[] = {
            R.drawable.note_title_bg_liggreen, R.drawable.note_title_bg_red,
            R.drawable.note_title_bg_violet,
            R.drawable.note_title_bg_lightyellow
    };

    RadioButton rb_title1 = null;
    RadioButton rb_title2 = null;
    RadioButton rb_title3 = null;
    RadioButton rb_title4 = null;

    private void initUI() {
        rb_title1 = (RadioButton) findViewById(R.id.catmag_editor_rb1);
        rb_title2 = (RadioButton) findViewById(R.id.catmag_editor_rb2);
        rb_title3 = (RadioButton) findViewById(R.id.catmag_editor_rb3);
        rb_title4 = (RadioButton) findViewById(R.id.catmag_editor_rb4);
        layoutContent = (RelativeLayout) findViewById(R.id.notecontent_content_bg);
        etContent = (TextViewWithLine) findViewById(R.id.note_et_content);
        imgTitleClock = (ImageView) findViewById(R.id.notecontent_img_clock);
        rgSelectedTheme = (RadioGroup) findViewById(R.id.notecontent_selected_bg);
        imgTitleSms = (ImageView) findViewById(R.id.notecontent_img_envolop);
        tvTimeMetion = (TextView) findViewById(R.id.notecontent_subtitle_metion_time);
        tvnoteTime = (TextView) findViewById(R.id.notecontent_subtitle_note_time);
        subTitleLayout = (RelativeLayout) findViewById(R.id.notecontent_subtitle_bg);
        imgTitleSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed content must be non-empty; otherwise a prompt is shown and no SMS screen
                // opens.
                if (!"".equals(etContent.getText().toString().trim())) {
                    sendSms(etContent.getText().toString().trim());
                } else {
                    Tools.ShowInfo(NoteContent.this, "提示：内容不可为空.");
                }
            }
        });

        imgTitleClock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(INFO_TIME_DIALOG_TAG);
            }
        });

        rgSelectedTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // getThemeBySelected also stores the chosen theme in the theme field, which the
                // next line passes on, so info and the backgrounds stay in step.
                info.BGCOLOR = getThemeBySelected(checkedId).ordinal();
                initThemeByThemeId(theme);
            }
        });
    }

    private void updateUi() {
        // info is non-null here because every branch of initData assigns it.
        theme = getThemeByValue(info.BGCOLOR);
        initThemeByThemeId(theme);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        // Only an opened note shows its last-modified time and, if a reminder time is set, the
        // countdown.
        if (info != null && state != STATE.ADD) {
            c.setTimeInMillis(info.MODIFIED);
            Log.d("HappyNote", "info.motionTime:" + info.motionTime);
            if (info.motionTime != 0) {
                initMotionTitle(info.motionTime);
            }
            // Shows only hour and minute of the modified time, e.g. 14:05.
            tvnoteTime.setText(sdf2.format(info.MODIFIED) + "");
        }
    }

    /**
     * @Title: updateNote
     * @Description: 更新数据
     */
    private void updateNote() {
        if (info != null) {
            // An existing title is kept; only an empty or null one is derived from the content.
            if (info.TITLE == null || "".equals(info.TITLE)) {
                // Title is the first cutContentForTitleLen characters of the trimmed text: 45
                // characters give the first 30, 10 characters give all 10.
                info.TITLE = "".equals(etContent.getText().toString().trim()) ? "" : etContent
                        .getText().toString()
                        .trim()
                        .substring(
                                0,
                                Math.min(etContent.getText().toString().trim().length(),
                                        cutContentForTitleLen));
            }
            info.CONTENT = etContent.getText().toString().trim();
            info.CATALOGID = catId + "";
            info.noteId = noteId;
            ContentValues values = new ContentValues();
            values.put("bg_color", info.BGCOLOR);
            values.put("_id", info.noteId);
            values.put("title", info.TITLE);
            values.put("content", info.CONTENT);
            values.put("catalog_id", info.CATALOGID);
            // A zero reminder time is left out, so an update does not overwrite a reminder already
            // stored in the row.
            if (0L != info.motionTime) {
                values.put("motiontime", info.motionTime);
            }
            // The row is matched by both category and id, built into the selection from the
            // integer fields.
            getContentResolver().update(
                    NoteProvider.NOTE_URI,
                    values,
                    "catalog_id=" + info.CATALOGID + " AND "
                            + "_id=" + info.noteId, null);
        }
    }

    /**
     * @Title: addNote
     * @Description: 新增数据
     */
    private Uri addNote() {
        Log.i("catId", "cat ID ," + catId);
        Uri uri = null;
        if (info != null) {
            // Empty trimmed content inserts nothing and returns null with no message, so callers
            // treat null as "not saved".
            if (!"".equals(etContent.getText().toString().trim())) {
                // Unlike updateNote, the title is always rebuilt from the content here, using the
                // same 30-character cut.
                info.TITLE = "".equals(etContent.getText().toString().trim()) ? "" : etContent
                        .getText().toString()
                        .trim()
                        .substring(
                                0,
                                Math.min(etContent.getText().toString().trim().length(),
                                        cutContentForTitleLen));
                info.CONTENT = etContent.getText().toString().trim();
                info.CATALOGID = catId + "";
                ContentValues values = new ContentValues();
                values.put("bg_color", info.BGCOLOR);
                values.put("title", info.TITLE);
                values.put("content", info.CONTENT);
                values.put("catalog_id", info.CATALOGID);
                if (0L != info.motionTime) {
                    values.put("motiontime", info.motionTime);
                }
                // The returned URI carries the new row id in its second path segment, which
                // saveIfExit and the time dialog read.
                uri = getContentResolver().insert(NoteProvider.NOTE_URI, values);
                Tools.ShowInfo(this, "已保存");

            }
        } else {// null, process null

            Tools.ShowInfo(this, "保存异常");

        }
        return uri;
    }

    /**
     * @Title: query
     * @Description: 按照分类ID跟记录ID查询
     * @param id
     * @param catId
     */
    private void query(int id, int catId) {
        // A new object is built before querying, so fields not read from the row keep NoteInfo's
        // own defaults.
        info = new NoteInfo();

        Cursor c = getContentResolver().query(
                NoteProvider.NOTE_URI,
                StaticStrings.noteProjection,
                "catalog_id=" + catId + " AND (" + "_id" + "=" + id + ")",
                null, null);
        Log.i("HappyNote", "c.getCount():" + c.getCount());
        // Only the first matching row is used; no match falls back to an empty note with the hint.
        if (c.getCount() > 0) {
            int contentindexid = c.getColumnIndex("content");
            int indexid = c.getColumnIndex("_id");
            int titleIndexid = c.getColumnIndex("title");
            int catalogIndexId = c.getColumnIndex("catalog_id");
            int modifiedIndexid = c.getColumnIndex("modified");
            int bgindexid = c.getColumnIndex("bg_color");
            // The cursor must be moved onto the row before any get call reads from it.
            c.moveToFirst();
            String content = c.getString(contentindexid);
            int noteid = c.getInt(indexid);
            String title = c.getString(titleIndexid);
            String catalogid = c.getString(catalogIndexId);
            Long modifytime = c.getLong(modifiedIndexid);
            int bg = c.getInt(bgindexid);

            info.TITLE = title;
            info.noteId = noteid;
            info.CATALOGID = catalogid;
            info.MODIFIED = modifytime;
            info.BGCOLOR = bg;
            etContent.setText(content + "");
        } else {
            setDefaultContent();
        }
        // Closed on both branches so the cursor is released even when nothing matched.
        c.close();
    }

    private void setDefaultContent() {
        info = new NoteInfo();
        // The hint is only visible while the content field is empty.
        etContent.setHint("内容为空，写点儿什么吧...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
         * 参数依次为: 分组ID, 菜单ID, 排序, 标题
         */
        menu.add(0, 2, 1, "保存");
        menu.add(0, 3, 2, "取消");
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 2 and 3 match those added in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 2:
                saveIfExit();
                break;
            case 3:
                // Finishing still passes through onPause, which runs saveIfExit, so cancel does
                // not discard edits.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saving on every pause persists the note whenever the screen is left or covered.
        saveIfExit();
        super.onPause();
    }

    private void saveIfExit() {
        if (state == STATE.EDITORVIEW) {
            Log.i("HappyNote", "NoteContent  activity state is  EDITORVIEW,note is updated !");
            updateNote();
        } else if (state == STATE.ADD) {
            Log.i("HappyNote", "NoteContent  activity state is  add,note is added  !");
            Uri uri = addNote();
            // Once a row is inserted, later pauses update it rather than insert another.
            if (uri != null) {
                // For a returned URI whose path is /segment/7, get(1) is "7", so noteId becomes 7.
                noteId = Integer.valueOf(uri.getPathSegments().get(1));
                info.noteId = noteId;
                state = STATE.EDITORVIEW;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the subtitle and content backgrounds from the two arrays at the theme's position and
     * checks the matching radio button.
     */
    private void initThemeByThemeId(THEME theme) {
        switch (theme) {
            case green:
                subTitleLayout.setBackgroundResource(titleBgRes[0]);
                layoutContent.setBackgroundResource(noteBgRes[0]);
                rb_title1.setChecked(true);
                break;
            case red:
                subTitleLayout.setBackgroundResource(titleBgRes[1]);
                layoutContent.setBackgroundResource(noteBgRes[1]);
                rb_title2.setChecked(true);
                break;
            case lightblue:
                subTitleLayout.setBackgroundResource(titleBgRes[2]);
                layoutContent.setBackgroundResource(noteBgRes[2]);
                rb_title3.setChecked(true);
                break;
            case lightyellow:
                subTitleLayout.setBackgroundResource(titleBgRes[3]);
                layoutContent.setBackgroundResource(noteBgRes[3]);
                rb_title4.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void updateTheme(int themeid) {
        info.BGCOLOR = themeid;
    }

    /**
     * Maps a radio button id to a theme; an unknown id leaves the current theme unchanged.
     */
    private THEME getThemeBySelected(int selected) {
        switch (selected) {
            case R.id.catmag_editor_rb1:
                theme = THEME.green;
                break;
            case R.id.catmag_editor_rb2:
                theme = THEME.red;
                break;
            case R.id.catmag_editor_rb3:
                theme = THEME.lightblue;
                break;
            case R.id.catmag_editor_rb4:
                theme = THEME.lightyellow;
                break;
            default:
                break;
        }
        return theme;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The dialog layout and its views are inflated once and reused by both dialog ids.
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.choose_data_dialog_layout, null);
        }
        if (btnChooseData == null) {
            btnChooseData = (Button) view.findViewById(R.id.btn_choose_now);
        }
        if (timePicker == null) {
            timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
        }
        Calendar c = Calendar.getInstance();

        switch (id) {
            case INFO_TIME_DIALOG_TAG:
                // Each time the time dialog is built, the calendar restarts at the current moment,
                // so without picking a date the reminder is for today.
                selectCalendar = Calendar.getInstance();
                btnChooseData.setText("选择年,月,日");
                btnChooseData.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(INFO_DATA_DIALOG_TAG);
                    }
                });
                dialog = new AlertDialog.Builder(this).setTitle("选择时间").setIcon(0).setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int hour = timePicker.getCurrentHour();
                                int minute = timePicker.getCurrentMinute();
                                selectCalendar.set(Calendar.HOUR_OF_DAY, hour);
                                selectCalendar.set(Calendar.MINUTE, minute);
                                // Times not after now are rejected: choosing 08:00 at 09:30 with
                                // no date picked gives today 08:00 and shows the prompt.
                                if (selectCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
                                    Tools.ShowInfo(NoteContent.this, "提示：设置时间须大于当前时间");
                                    return;
                                }
                                info.MODIFIED = selectCalendar.getTimeInMillis();
                                info.motionTime = selectCalendar.getTimeInMillis();
                                /** 如果是新增加记录，先新增记录，再到编辑状态 **/
                                if (catId != -1) {
                                    if (state == STATE.ADD) {
                                        Uri uri = addNote();
                                        // addNote returns null when the content is empty, so a
                                        // reminder cannot be set on an empty new note.
                                        if (uri != null && uri.getPathSegments().get(1) != null) {
                                            noteId = Integer.valueOf(uri.getPathSegments().get(1));
                                        } else {
                                            Tools.ShowInfo(NoteContent.this, "提示：设置出错了");
                                            return;
                                        }
                                        info.noteId = noteId;
                                        Log.d("noteID", "noteId ," + noteId);
                                    } else {
                                        updateNote();
                                    }
                                    Log.i("test", "test noteid is ," + info.noteId);
                                    // After the save the row exists, so later saves update it
                                    // instead of inserting a duplicate.
                                    state = STATE.EDITORVIEW;
                                    // Reloads info from the row, so info is rebuilt from the
                                    // database before its id and category are put into the alarm
                                    // intent. The row was just saved with the edits and the
                                    // reminder time, so neither is lost.
                                    query(noteId, catId);
                                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                                    Intent intent = new Intent(NoteContent.this, AlermReceiever.class);
                                    intent.setAction(StaticStrings.ALERM_ACTION);
                                    intent.putExtra(NoteListActivity.NOTE_ID_KEY, info.noteId);
                                    intent.putExtra(NoteListActivity.CAT_ID_KEY, Integer.valueOf(info.CATALOGID));
                                    // Intents that differ only in extras match the same
                                    // PendingIntent, so the note id is the request code: each note
                                    // keeps its own alarm, and a new time for it replaces its old
                                    // one with the current ids.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                            NoteContent.this, info.noteId, intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    // RTC_WAKEUP fires at the chosen wall-clock time and wakes the
                                    // device if it is asleep.
                                    am.set(AlarmManager.RTC_WAKEUP,
                                            selectCalendar.getTimeInMillis(), pendingIntent);
                                    // Shows the countdown to the new reminder in the subtitle.
                                    initMotionTitle(selectCalendar.getTimeInMillis());
                                    SimpleDateFormat f = new SimpleDateFormat(
                                            "yyyy-MM-dd HH-mm-ss");
                                    Log.i("naozhong", "notification time ,"
                                            + f.format(selectCalendar.getTimeInMillis()));
                                    Tools.ShowInfo(NoteContent.this, "提示：闹钟已设置");
                                }
                                NoteContent.this.dialog.cancel();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case INFO_DATA_DIALOG_TAG:
                // Opens on today's date; only year, month and day are written, and the time
                // dialog's confirm button sets hour and minute afterwards.
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        selectCalendar.set(Calendar.YEAR, year);
                        selectCalendar.set(Calendar.MONTH, monthOfYear);
                        selectCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // monthOfYear is zero-based
                        btnChooseData.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Finds the theme whose ordinal equals value, e.g. 2 gives lightblue; any value outside 0 to 3
     * gives green.
     */
    private THEME getThemeByValue(int value) {
        THEME theme = THEME.green;
        if (THEME.green.ordinal() == value) {
            theme = THEME.green;
        }
        if (THEME.red.ordinal() == value) {
            theme = THEME.red;
        }
        if (THEME.lightblue.ordinal() == value) {
            theme = THEME.lightblue;
        }
        if (THEME.lightyellow.ordinal() == value) {
            theme = THEME.lightyellow;
        }
        return theme;
    }

    /**
     * For a past or current target only the prompt is shown and the subtitle label keeps its old
     * text.
     */
    private void initMotionTitle(Long targetTime) {
        Long now = System.currentTimeMillis();
        if (targetTime <= now) {
            Tools.ShowInfo(this, "提示：设置时间须大于当前时间");
        } else {
            // Whole 24-hour spans until the target, then the whole hours left: a target 50 hours
            // ahead gives 2 and 2.
            int day = (int) ((targetTime - now) / (24 * 60 * 60 * 1000));
            int hour = (int) ((targetTime - now) % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
            Tools.ShowInfo(this, day + "天" + "  " + hour + "小时后提醒");
            tvTimeMetion.setText(day + "天" + "  " + hour + "小时后提醒");
        }
    }

    /**
     * @Title: sendSms
     * @Description: 调用其他应用程序发送短信
     * @param body
     */
    private void sendSms(String body) {
        // An smsto URI with no number lets the messaging app ask for the recipient, and sms_body
        // fills in the message text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", body);
        startActivity(mIntent);
    }
}
