/*
 * Shows and edits the live-stream settings. onCreate loads the layout, builds a main-thread
 * Handler and calls intUI, which fills the views from CameraPreferences and wires listeners
 * through initListener and initSetLiveName. Checkbox and resolution choices are written to the
 * shared CameraPreferences instance at once, and light and preview changes are pushed to the
 * CameraPreviewInterface singleton. Confirming a changed live name starts a worker thread that
 * calls CreateLiveManager.creatLiveVideo. Its callback packs a code and a message into a Bundle
 * and posts them to the Handler, which updates the title or reopens the name panel. finish
 * attaches the result for the calling screen.
 */
package com.nordarex.live.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarex.live.R;
import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.manager.CreateLiveManager;

import nativeInterface.CameraPreviewInterface;

/**
 * Settings screen for the live stream. Light, voice and resolution changes go straight into
 * CameraPreferences, and a live-name change may create a new live video on a worker thread. Every
 * exit goes through finish(), so the caller always gets LiveActivity.RESULT_CODE.
 */
public class SetupActivity extends Activity {
    public static final String FROM_SET = "FROM_SET";
    /**
     * Message.what for live-creation results; handleMessage ignores messages with any other what
     * value.
     */
    private static final int CREATE_CODE = 131;
    /**
     * Set to noSetReslution while the picked resolution matches the one shown on entry, and to "#"
     * once a different one is picked; it is read by the log line in finish.
     */
    private String currentReslution = "#";
    private TextView setup_current_resolution;
    private CheckBox setup_live_light;
    private CheckBox setup_live_voice;
    private ImageView setup_live_resolutions;
    private LinearLayout setup_live_name;
    private TextView setup_show_live_title;
    private Button setpup_back;
    private CameraPreferences cameraPreferences;
    private View setLivename;
    private EditText live_name_edit_set;
    private Button live_name_set_sure;
    /**
     * Title copied into the edit box when the name panel opens; confirming the same text again
     * sends no request.
     */
    private String name = "";
    private Handler handler;
    /**
     * Resolution label text as it stood when the screen opened, for example the
     * setup_live_resolutions string followed by 1280*720.
     */
    private String noSetReslution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_setup);
        this.cameraPreferences = CameraPreferences.getInstance(this);
        // Built on the main thread in onCreate, so handleMessage runs there and may touch views;
        // it must exist before any worker thread can post to it, so it is assigned before intUI.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CREATE_CODE:
                        Bundle b = msg.getData();
                        // Success is the only code that refreshes the shown title from preferences.
                        // A busy portal or a missing account only toasts. Every other code, including
                        // unknown ones, reopens the name panel so the name can be entered again.
                        switch (b.getInt("code")) {
                            case CreateLiveManager.TIME_OUT_CODE:
                                setLivename.setVisibility(View.VISIBLE);
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            case CreateLiveManager.CREATE_SUCCESS_CODE:
                                setup_show_live_title.setText(cameraPreferences.getLiveName());
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            case CreateLiveManager.PARSE_ERROE_CODE:
                                setLivename.setVisibility(View.VISIBLE);
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            case CreateLiveManager.CREATE_BUSY:
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            case CreateLiveManager.NO_LIVE_NAME:
                                setLivename.setVisibility(View.VISIBLE);
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            case CreateLiveManager.NO_USER_PASSWORD:
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            default:
                                setLivename.setVisibility(View.VISIBLE);
                                Toast.makeText(SetupActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                        }
                    default:
                        return;
                }
            }
        };
        intUI();
    }

    private void intUI() {
        this.setpup_back = (Button) findViewById(R.id.setpup_back);
        this.setup_live_resolutions = (ImageView) findViewById(R.id.setup_live_resolutions);
        this.setup_live_name = (LinearLayout) findViewById(R.id.setup_live_name);
        this.setup_show_live_title = (TextView) findViewById(R.id.setup_show_live_title);
        // The title row is shown only when a non-null, non-empty name is stored; otherwise it is
        // GONE, and the name panel cannot be opened from it.
        if (this.cameraPreferences.getLiveName() != null && !this.cameraPreferences.getLiveName().equals("")) {
            this.setup_show_live_title.setText(CameraPreferences.getInstance(this).getLiveName());
            this.setup_live_name.setVisibility(View.VISIBLE);
        } else {
            this.setup_live_name.setVisibility(View.GONE);
        }
        this.setup_current_resolution = (TextView) findViewById(R.id.setup_current_resolution);
        this.setup_live_light = (CheckBox) findViewById(R.id.setup_live_light);
        this.setup_live_voice = (CheckBox) findViewById(R.id.setup_live_voice);
        // Only the four views found above are needed to attach listeners; setLivename and
        // live_name_edit_set are assigned further down, before any listener can fire.
        initListener();
        // Label is the resource string plus width*height, so a 640 by 480 capture shows the string
        // followed by 640*480.
        this.setup_current_resolution.setText(getResources().getString(R.string.setup_live_resolutions) + CameraPreferences.getInstance(this).getCapturewidth() + "*" + CameraPreferences.getInstance(this).getCaptureHeight());
        // Read back after setText, so later comparisons use the same trimmed text the dialog
        // handler produces.
        this.noSetReslution = this.setup_current_resolution.getText().toString().trim();
        this.currentReslution = this.noSetReslution;
        this.setup_live_light.setChecked(CameraPreferences.getInstance(this).isOpenLight());
        // A checked box means isNoVoice is true.
        this.setup_live_voice.setChecked(CameraPreferences.getInstance(this).isNoVoice());
        this.setLivename = findViewById(R.id.setup_set_live_name);
        initSetLiveName(this.setLivename);
    }

    private void initListener() {
        this.setpup_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setup_live_resolutions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);
                // Each entry needs at least one '*', because index 1 of the split is read; only
                // the first two parts are shown, so "1280*720*30" is listed as 1280*720.
                String[] itmes = CameraPreferences.getInstance(SetupActivity.this).getResolutions();
                String[] newitmes = new String[itmes.length];
                int index = 0;
                for (String str : itmes) {
                    String[] itmeArray = str.split("\\*");
                    newitmes[index++] = itmeArray[0] + "*" + itmeArray[1];
                }
                builder.setTitle("选择分辨率").setItems(newitmes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes newitmes, which was built in the same order as
                        // getResolutions, so the full stored string rather than the shortened
                        // label is saved.
                        CameraPreferences.getInstance(SetupActivity.this).setCurrentResolution(CameraPreferences.getInstance(SetupActivity.this).getResolutions()[which]);
                        setup_current_resolution.setText(getResources().getString(R.string.setup_live_resolutions) + CameraPreferences.getInstance(SetupActivity.this).getCapturewidth() + "*" + CameraPreferences.getInstance(SetupActivity.this).getCaptureHeight());
                        // The resolution and the flag are written to preferences before onPrepared
                        // and PortraitScale are called on the preview singleton.
                        CameraPreferences.getInstance(SetupActivity.this).setFromStop(true);
                        CameraPreviewInterface.getInstance().onPrepared();
                        CameraPreviewInterface.getInstance().PortraitScale();
                        // Picking the entry that was shown on entry sets currentReslution back to
                        // noSetReslution; any other pick sets "#".
                        if (noSetReslution.equals(setup_current_resolution.getText().toString().trim())) {
                            currentReslution = noSetReslution;
                        } else {
                            currentReslution = "#";
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // Dismissing by an outside touch picks nothing, so preferences stay as they were.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        this.setup_live_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the panel is already visible, so text being typed is not
                // replaced by the stored title.
                if (!setLivename.isShown()) {
                    if (setup_show_live_title.getText() != null || !setup_show_live_title.getText().equals("")) {
                        String nametitle = setup_show_live_title.getText().toString().trim();
                        live_name_edit_set.setText(nametitle);
                        // name keeps the title as it was when the panel opened; the confirm button
                        // compares against it to decide whether to create a new live video.
                        name = nametitle;
                    }
                    setLivename.setVisibility(View.VISIBLE);
                }
            }
        });
        this.setup_live_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state; it is saved first and then read back from preferences to switch the
                // light.
                cameraPreferences.setOpenLight(setup_live_light.isChecked());
                CameraPreviewInterface.getInstance().openLight(cameraPreferences.isOpenLight());
            }
        });
        this.setup_live_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice is only stored here; the preview is not told about it.
                cameraPreferences.setNoVoice(setup_live_voice.isChecked());
            }
        });
    }

    private void initSetLiveName(View v) {
        this.live_name_edit_set = (EditText) v.findViewById(R.id.live_name_edit_set);
        // A click on the panel view itself hides it and keeps the typed text unsaved.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                setLivename.setVisibility(View.GONE);
            }
        });
        this.live_name_set_sure = (Button) v.findViewById(R.id.live_name_set_sure);
        this.live_name_set_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // The button acts only while the panel is visible.
                if (setLivename.isShown()) {
                    final String liveName = live_name_edit_set.getText().toString().trim();
                    // An empty or all-space name shows a toast and leaves the panel open for
                    // another try.
                    if (liveName.equals("")) {
                        Toast.makeText(SetupActivity.this, "直播名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setLivename.setVisibility(View.GONE);
                    // When the trimmed text equals the title from when the panel opened, the panel
                    // just closes and no request is made.
                    if (!name.equals(liveName)) {
                        // Views are not touched on this thread; send wraps each code and message
                        // in a Bundle and posts it to handler, which applies it on the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LiveVideo liveVideo = CreateLiveManager.getInstance().creatLiveVideo(liveName, "", new CreateLiveManager.SendMessage() {
                                    @Override
                                    public void send(int code, String msg) {
                                        Message message = new Message();
                                        message.what = CREATE_CODE;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("code", code);
                                        bundle.putString("msg", msg);
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                }, true);
                                // A null result is only skipped for logging; any feedback to the
                                // user comes through send.
                                if (liveVideo != null) {
                                    Log.d("LIVE", "直播地址推送=" + liveVideo.getPushAddr());
                                    Log.d("LIVE", "分享视频地址=" + liveVideo.getReleaseAddr());
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        // noSetReslution and currentReslution are equal here unless a different resolution was
        // picked last.
        Log.d("LIVE", "noSetReslution=" + this.noSetReslution + ",currentReslution=" + this.currentReslution);
        Intent intent = new Intent();
        intent.putExtra(FROM_SET, true);
        // RESULT_CODE with FROM_SET true is set on every exit, both from the back button and
        // from the system back.
        setResult(LiveActivity.RESULT_CODE, intent);
        // setResult runs before super.finish so the result reaches the calling activity.
        super.finish();
    }
}
