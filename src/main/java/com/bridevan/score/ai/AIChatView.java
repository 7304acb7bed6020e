package com.bridevan.score.ai;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.link.SignedHttpClient;
import http.RequestParams;
import util.Logger;

/**
 * The conversation of one chat: the message list and an input row. The messages are the server's
 * (GET /api/assistant/messages); a question is posted there and the answer gives the chat's
 * messages with the reply. A chat is named by chatId, or by its relation when chatId is empty.
 */
public class AIChatView extends LinearLayout {
    private static final String MESSAGES_URL = "https://api.scores.example/api/assistant/messages";

    public RecyclerView messageList;
    public EditText inputText;
    public TextView sendButton;
    public AIChatAdapter adapter;

    public Activity activity;
    public View parentLoadingView;
    public String chatId = "";
    public String relationType = "";
    public String relationId = "";
    /** True once a message was sent from this view since the chat was bound. */
    public boolean newMessages = false;
    /** Background replies post here, so the views change on the main thread only. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs this view's requests one at a time, so their replies show in the order asked. Its
     * thread ends when idle.
     */
    private final Executor requests = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public AIChatView(Context context) {
        super(context);
        init();
    }

    public AIChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AIChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_ai_chat, this);
        messageList = findViewById(R.id.ai_chat_message_list);
        inputText = findViewById(R.id.ai_chat_input);
        sendButton = findViewById(R.id.ai_chat_send);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        adapter = new AIChatAdapter();
        messageList.setAdapter(adapter);

        sendButton.setOnClickListener(v -> {
            String text = inputText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                send(text);
            }
        });
    }

    public void setParentLoadingView(View loadingView) {
        this.parentLoadingView = loadingView;
    }

    public void setActionButtonClickListener(AIChatAdapter.ActionButtonClickListener listener) {
        adapter.setActionButtonClickListener(listener);
    }

    /**
     * Shows the chat chatId of the relation (relationType, relationId). Binding another chat
     * empties the list; binding the same chat again keeps it and reloads its messages. A non-empty
     * sendMessage is sent once the messages are loaded, and the loading view hides then.
     */
    public void bind(Activity activity, String chatId, String relationType, String relationId, String sendMessage) {
        this.activity = activity;
        String id = chatId != null ? chatId : "";
        if (!id.equals(this.chatId)) {
            adapter.setMessages(null);
            newMessages = false;
        }
        this.chatId = id;
        this.relationType = relationType != null ? relationType : "";
        this.relationId = relationId != null ? relationId : "";
        adapter.setRelation(this.relationType, this.relationId);
        RequestParams params = new RequestParams();
        params.put("chat_id", this.chatId);
        params.put("relation_type", this.relationType);
        params.put("relation_id", this.relationId);
        requests.execute(() -> {
            try {
                show(SignedHttpClient.getInstance().get(MESSAGES_URL, params));
            } catch (Exception e) {
                Logger.error(e);
            }
            // Queued after the messages, so the question follows them.
            handler.post(() -> {
                if (parentLoadingView != null) {
                    parentLoadingView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(sendMessage)) {
                    send(sendMessage);
                }
            });
        });
    }

    /**
     * Sends a question to the assistant and shows its answer.
     */
    public void send(String text) {
        AIChatAdapter.ChatMessage message = new AIChatAdapter.ChatMessage();
        message.role = AIChatAdapter.ChatMessage.ROLE_USER;
        message.content = text;
        adapter.addMessage(message);
        messageList.scrollToPosition(adapter.getItemCount() - 1);
        inputText.setText("");
        newMessages = true;
        requests.execute(() -> {
            try {
                JSONObject body = new JSONObject().put("chatId", chatId).put("relationType", relationType)
                        .put("relationId", relationId).put("content", text);
                show(SignedHttpClient.getInstance().post(MESSAGES_URL, null, body.toString()));
            } catch (Exception e) {
                Logger.error(e);
            }
        });
    }

    /**
     * Shows the messages of a reply ({code, message, data: {messages}}); a failure shows its
     * message. Runs on a background thread.
     */
    private void show(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        JSONObject data = json.optJSONObject("data");
        if (json.optInt("code", -1) != 0 || data == null) {
            String text = json.optString("message");
            handler.post(() -> Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show());
            return;
        }
        List<AIChatAdapter.ChatMessage> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("messages");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(AIChatAdapter.ChatMessage.parse(array.getJSONObject(i)));
        }
        String id = data.optString("chatId");
        handler.post(() -> {
            // A chat opened without an id (the daily summary's) takes the one the server gave it.
            if (chatId.isEmpty()) {
                chatId = id;
                if (activity instanceof AIChatViewActivity) {
                    ((AIChatViewActivity) activity).chatId = id;
                }
            }
            adapter.setMessages(list);
            messageList.scrollToPosition(list.size() - 1);
        });
    }

    public boolean hasMessages() {
        return adapter.getItemCount() > 0;
    }

    public boolean hasNewMessages() {
        return newMessages;
    }

    /**
     * Called from the activity's onPause: hides the keyboard.
     */
    public void pause() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * Called from the activity's onResume. No answer is streamed yet, so there is nothing to
     * restart.
     */
    public void resume() {
    }

    /**
     * Called from the activity's onDestroy: drops the references to the activity and its views.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        adapter.setActionButtonClickListener(null);
        activity = null;
        parentLoadingView = null;
    }
}
