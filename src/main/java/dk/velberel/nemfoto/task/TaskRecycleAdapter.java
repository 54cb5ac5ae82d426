/*
 * Shows each recipient of a TaskModel as one row in a RecyclerView, reading the model's list on
 * every count and bind. Each row uses the task item layout, shows a formatted title built from the
 * recipient's name with a fixed missing-picture icon, and sends taps to the click listener with
 * that row's recipient.
 */
package dk.velberel.nemfoto.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

public class TaskRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public TaskModel taskModel;
    public Context context;
    public OnTaskItemClickListener taskItemClickListener;

    public TaskRecycleAdapter(TaskModel taskModel, Context context, OnTaskItemClickListener taskItemClickListener) {
        this.taskModel = taskModel;
        this.taskItemClickListener = taskItemClickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The size comes from the model's current list, so changes to that list show only after
        // one of the adapter's notify calls.
        return taskModel.getRecipientItems().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // There is one view type, so every holder comes from onCreateViewHolder as a
        // TaskItemHolder and the cast below holds.
        final RecipientModel item = taskModel.getRecipientItems().get(position);

        ((TaskItemHolder) holder).bind(item);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // lets the layout's own layout params apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_custom_task_item, parent, false);
        return new TaskItemHolder(view);
    }

    public class TaskItemHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public ImageView ivIcon;

        public TaskItemHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.textview_receiver_item_name);
            ivIcon = itemView.findViewById(R.id.imageview_rounded_profile_picture);

        }

        public void bind(RecipientModel item) {

            // The string resource is a format pattern whose placeholder receives the recipient's
            // name.
            String title = String.format(context.getString(R.string.task_profile_photo_missing_text), item.getName());

            tvTitle.setText(title);
            ivIcon.setImageResource(R.drawable.profile_picture_missing_icon);

            // The listener is set again on each bind, so a row reused for another position reports
            // the recipient it now shows.
            itemView.setOnClickListener(v -> taskItemClickListener.onTaskItemClick(item));
        }
    }
}
