/*
 * Binds a list of homework attachments to rows that show a name, a file-type icon, a download
 * icon, a remove button and an upload-failed label, and opens a file when its row is tapped. Each
 * bind finds the row's file from its local path. When no local path is set, it asks
 * AttachmentDownloader for the stored or remote copy, and it hides the download icon once that
 * file exists. Tapping a row opens the file at once if it is present, or starts a download whose
 * callback opens it or, on error, hands the URL to PdfViewerActivity. The adapter works on the
 * caller's list directly, so additions, removals and clears change that list too, while the remote
 * mode, remove mode and showAll flags change what each bind shows.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;

import java.io.File;
import java.util.ArrayList;

import base.BaseViewHolder;

import utils.AttachmentDownloader;
import utils.FileUtils;

import databinding.ItemAttachmentBinding;

import callbacks.DownloadCallback;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    /**
     * Sent with remote lookups and downloads; it starts empty and changes only when
     * enableRemoteSource gets a non-null token.
     */
    public String downloadToken = "";
    /**
     * Stays null until enableRemoteSource sets it.
     */
    public String downloadKey;

    /**
     * Called from a row's remove button while the attachment is still in the list, just before the
     * adapter drops it.
     */
    public interface AttachmentRemovedListener {
        void onAttachmentRemoved(Attachment attachment);
    }

    public String batchId;
    public Context context;
    public ArrayList<Attachment> attachments;
    public LayoutInflater inflater;
    /**
     * When true, rows without a local path look up and download files through the remote
     * downloader calls with downloadKey and downloadToken instead of the batch-only ones.
     */
    public boolean remoteSource = false;
    public boolean showAll = false;
    /**
     * Set false in the constructor; only enableRemoveMode changes it.
     */
    public boolean showRemoveButton;

    public AttachmentRemovedListener listener;

    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments, String batchId, AttachmentRemovedListener listener) {
        this.context = context;
        this.batchId = batchId;
        this.attachments = attachments;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.showRemoveButton = false;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    /**
     * An index at or past the end is ignored rather than appended, while a negative index still
     * reaches ArrayList.set and throws.
     */
    public void setAttachmentAt(int index, Attachment attachment) {
        if (index < attachments.size()) {
            attachments.set(index, attachment);
            notifyItemChanged(index);
        }
    }

    // Shows at most two attachments unless the full list is requested
    @Override
    public int getItemCount() {
        // With five attachments and showAll false this returns 2, with one it returns 1, and an
        // empty list returns 0 through the outer else.
        if (attachments.size() > 0) {
            if (showAll) {
                return attachments.size();
            } else {
                return attachments.size() > 1 ? 2 : attachments.size();
            }
        } else {
            return attachments.size();
        }
    }

    /**
     * Appends to the list given to the constructor, so the caller's list grows too; duplicates are
     * kept.
     */
    public void addAttachments(ArrayList<Attachment> attachments) {
        this.attachments.addAll(attachments);
        notifyDataSetChanged();
    }

    public void clearAttachments() {
        this.attachments.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip the adapter's notify
     * calls.
     */
    public ArrayList<Attachment> getAttachmentList() {
        return this.attachments;
    }

    /**
     * Keeps the dot, so "notes.pdf" gives ".pdf". A name with no dot gives an empty string.
     */
    public String getExtension(String fileName) {
        // lastIndexOf picks the last dot, so "a.tar.gz" gives ".gz"; a null name throws.
        int dot = fileName.lastIndexOf(".");
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and the +1 makes the whole string the name;
        // "docs/notes.pdf" gives "notes.pdf".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        // The shown name comes from the local path when one is set, else from the stored file
        // name, else from the last segment of the URL.
        Attachment attachment = this.attachments.get(position);
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (TextUtils.isEmpty(attachment.getFileName())) {
                holder.binding.tvAttachmentName.setText(getFileName(attachment.getUrl()));
            } else {
                holder.binding.tvAttachmentName.setText(attachment.getFileName());
            }
        } else {
            holder.binding.tvAttachmentName.setText(getFileName(attachment.getLocalPath()));
        }

        // Only the value 2 shows the upload-failed label; every other value hides it, which also
        // clears the label on recycled rows.
        if (attachment.getIsUploaded() == 2) {
            holder.binding.tvUploadFailed.setVisibility(View.VISIBLE);
        } else {
            holder.binding.tvUploadFailed.setVisibility(View.GONE);
        }


        // The icon's extension comes from the local path or the URL, never from the stored file
        // name, so a URL without a dot gets whatever icon FileUtils returns for an empty
        // extension.
        String extension = TextUtils.isEmpty(attachment.getLocalPath()) ? getExtension(attachment.getUrl()) : getExtension(attachment.getLocalPath());
        holder.binding.ivFileType.setImageResource(FileUtils.getFileIconRes(extension));
        File file;
        // A local path wins over both downloader lookups; otherwise remoteSource picks which
        // downloader call locates the stored copy.
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (remoteSource) {
                file = AttachmentDownloader.INSTANCE.getRemoteFile(context, attachment, batchId, downloadKey, downloadToken);
            } else {
                file = AttachmentDownloader.INSTANCE.getLocalFile(context, attachment, batchId);
            }
        } else {
            file = new File(attachment.getLocalPath());
        }
        // A null file, or one not yet on disk, keeps the download icon visible.
        if (file != null && file.exists()) {
            holder.binding.ivDownload.setVisibility(View.GONE);
        } else {
            holder.binding.ivDownload.setVisibility(View.VISIBLE);
        }

        if (this.showRemoveButton) {
            holder.binding.ivRemove.setVisibility(View.VISIBLE);
        } else {
            holder.binding.ivRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemAttachmentBinding binding = ItemAttachmentBinding.inflate(inflater, parent, false);
        return new AttachmentViewHolder(binding);
    }

    /**
     * Calls no notify method, so rows already bound keep their download icons until they are bound
     * again.
     */
    public void enableRemoteSource(String key, String token) {
        this.downloadKey = key;
        if (token != null) {
            this.downloadToken = token;
        }
        this.remoteSource = true;
    }


    public void setListener(AttachmentRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * Also turns showAll on so every attachment can be removed; passing false hides the remove
     * buttons but leaves showAll on.
     */
    public void enableRemoveMode(boolean enable) {
        this.showRemoveButton = enable;
        this.showAll = true;
        notifyDataSetChanged();
    }

    public class AttachmentViewHolder extends BaseViewHolder {

        public ItemAttachmentBinding binding;

        public AttachmentViewHolder(ItemAttachmentBinding itemBinding) {
            // BaseViewHolder takes the adapter's context along with the row view.
            super(context, itemBinding.getRoot());
            this.binding = itemBinding;
            // The whole row and the download icon lead to the same open path; only the remove icon
            // removes.
            binding.ivRemove.setOnClickListener(this::onRemoveClicked);
            binding.llAttachment.setOnClickListener(this::onDownloadClicked);
            binding.ivDownload.setOnClickListener(this::onOpenClicked);
        }

        private void onRemoveClicked(View view) {
            // Skips taps on rows that have no adapter position, such as rows being removed.
            if (getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener is told first so it receives the attachment while it is still in the
            // list.
            if (listener != null) {
                listener.onAttachmentRemoved(attachments.get(getAdapterPosition()));
            }
            attachments.remove(getAdapterPosition());
            notifyItemRemoved(getAdapterPosition());
        }

        private void onDownloadClicked(View view) {
            openAttachment();
        }

        private void onOpenClicked(View view) {
            openAttachment();
        }

        public final void openAttachment() {
            if (getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            downloadAndOpen();
        }

        public final void downloadAndOpen() {
            // The download icon is hidden on every tap, even when the file turns out to be present
            // already.
            if (binding.ivDownload.getVisibility() == View.VISIBLE)
                binding.ivDownload.setVisibility(View.GONE);
            // A visible progress bar means a download for this row is already running, so a second
            // tap only shows a toast instead of starting another download.
            if (binding.progressBar.getVisibility() == View.VISIBLE) {
                Toast.makeText(context, R.string.downloading_please_wait, Toast.LENGTH_SHORT).show();
            } else {
                Attachment attachment = attachments.get(getAbsoluteAdapterPosition());
                // A local path is opened directly, without asking the downloader.
                if(attachment.getLocalPath() != null && !TextUtils.isEmpty(attachment.getLocalPath())) {
                    FileUtils.openFile(context, new File(attachment.getLocalPath()));
                } else {
                    if (remoteSource) {
                        if (AttachmentDownloader.INSTANCE.isRemoteFileDownloaded(context, attachment, batchId, downloadKey, downloadToken)) {
                            FileUtils.openFile(context, AttachmentDownloader.INSTANCE.getRemoteFile(context, attachment, batchId, downloadKey, downloadToken));
                        } else {
                            // The bar is shown before the download starts, so a repeat tap during
                            // the download hits the check above.
                            binding.progressBar.setVisibility(View.VISIBLE);
                            AttachmentDownloader.INSTANCE.downloadRemoteFile(context, attachment, batchId, downloadKey, downloadToken, new DownloadCallback() {
                                @Override
                                public void onError(String errorMsg) {
                                    // On failure the bar is hidden so a later tap can retry, and
                                    // the URL is passed to PdfViewerActivity under PARAM_DOC_URL
                                    // as the fallback viewer.
                                    Toast.makeText(context, R.string.downloading_failed_try_again, Toast.LENGTH_SHORT).show();
                                    binding.progressBar.setVisibility(View.GONE);
                                    Intent intent = new Intent(context, PdfViewerActivity.class);
                                    intent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onSuccess(String filePath) {
                                    FileUtils.openFile(context, new File(filePath));
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            });
                            // This toast follows the call that starts the download, whatever the
                            // callback later reports.
                            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without remote mode the same steps run with the batch-only downloader
                        // calls, which take no key or token.
                        if (AttachmentDownloader.INSTANCE.isFileDownloaded(context, attachment, batchId)) {
                            FileUtils.openFile(context, AttachmentDownloader.INSTANCE.getLocalFile(context, attachment, batchId));
                        } else {
                            binding.progressBar.setVisibility(View.VISIBLE);
                            AttachmentDownloader.INSTANCE.downloadFile(context, attachment, batchId, new DownloadCallback() {
                                @Override
                                public void onError(String errorMsg) {
                                    Toast.makeText(context, R.string.downloading_failed_try_again, Toast.LENGTH_SHORT).show();
                                    binding.progressBar.setVisibility(View.GONE);
                                    Intent intent = new Intent(context, PdfViewerActivity.class);
                                    intent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                                    context.startActivity(intent);

                                }

                                @Override
                                public void onSuccess(String filePath) {
                                    FileUtils.openFile(context, new File(filePath));
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            });
                            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

    }

}
