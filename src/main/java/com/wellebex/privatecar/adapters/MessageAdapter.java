/*
 * Lists messages with a selection checkbox, the message text and its creation date, showing unseen
 * ones in bold. The adapter and its holders share one list of Message objects. Ticking a box
 * writes the selected flag straight into that Message, and a row tap reports its position to a
 * MessageClickListener. The caller can therefore read selections from the same list it passed in.
 */
package com.wellebex.privatecar.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.callbacks.MessageClickListener;
import com.wellebex.privatecar.models.entities.Message;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private List<Message> messages;
    /**
     * May be null; row taps are then ignored.
     */
    private MessageClickListener listener;

    public MessageAdapter(List<Message> messages, MessageClickListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_message_item, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messages.get(position);

        holder.checkBox.setChecked(message.isSelected());
        holder.titleView.setText(message.getMessage());
        holder.dateView.setText(message.getCreatedAt());

        // Set message font style to bold if it's not seen yet
        if (!message.isSeen())
            holder.titleView.setTypeface(null, Typeface.BOLD);
        else
            holder.titleView.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Not static, so its listeners can reach the adapter's message list and click listener.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView dateView;

        public MessageViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION check skips taps on a row that is no longer bound to an
                    // item, such as one being removed.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onMessageClick(getAdapterPosition());
                }
            });

            checkBox = (CheckBox) view.findViewById(R.id.cb_message);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The adapter position is looked up on each change, so the flag lands on
                    // whichever Message the holder shows now.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        messages.get(getAdapterPosition()).setSelected(isChecked);
                }
            });

            titleView = (TextView) view.findViewById(R.id.tv_message_title);
            dateView = (TextView) view.findViewById(R.id.tv_date);
        }
    }

}
