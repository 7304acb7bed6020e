package com.bridevan.score.ai;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;

/**
 * The conversation of one chat: the message list and an input row.
 *
 * Loading a chat's history and sending a question need the assistant's chat endpoints, which this
 * app does not know yet: bind() shows the chat without history, and send() throws
 * UnsupportedOperationException.
 */
public class AIChatView extends LinearLayout {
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
     * empties the list; binding the same chat again keeps it. A non-empty sendMessage is put into
     * the input box for the user to send.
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
        if (!TextUtils.isEmpty(sendMessage)) {
            inputText.setText(sendMessage);
            inputText.setSelection(inputText.getText().length());
        }
        if (parentLoadingView != null) {
            parentLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a question to the assistant and shows its answer.
     */
    public void send(String text) {
        throw new UnsupportedOperationException("Sending a chat message needs the assistant's chat endpoint, which is not known yet");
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
        adapter.setActionButtonClickListener(null);
        activity = null;
        parentLoadingView = null;
    }
}
