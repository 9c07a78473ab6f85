/*
 * RecyclerView adapter that shows one row per attachment, with a name, an icon, an optional image
 * preview and a download indicator. In normal mode each bind checks for a local copy, from
 * localPath or the download folder, to choose between a local image, a remote image and the
 * download icon. Tapping a row with no local copy starts a download through AttachmentDownloader;
 * on success the row is rebound, so the next bind finds the file. Preview mode shows only remote
 * thumbnails and turns off opening and downloading. The visibility of the download icon and the
 * progress bar also serves as each row's state.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;

import java.io.File;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import mvp.BaseView;
import base.BaseViewHolder;
import mvp.FileTypeResolver;

import utils.AttachmentDownloader;
import utils.ImageLoader;
import utils.FileUtils;

import databinding.ItemAttachmentBinding;

import callbacks.DownloadCallback;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    public Context context;
    public ArrayList<Attachment> attachments;
    public OnAttachmentClickListener listener;
    /**
     * Resolves display names, file types, image URLs and the download folder from a path or URL.
     */
    public FileTypeResolver<? extends BaseView> fileHelper;
    /**
     * showRemove sets the starting visibility of ivDownload and showDownload that of ivSelect,
     * both once per holder at creation.
     */
    public boolean showRemove, showDownload;
    /**
     * Unboxed in checks such as !previewMode, so it must not be set to null, or those checks throw
     * NullPointerException.
     */
    public Boolean previewMode = false;


    /**
     * The list is kept by reference, so callers that change it must notify the adapter themselves.
     */
    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments,
                             FileTypeResolver<? extends BaseView> fileTypeResolverView, boolean showDelete, boolean downLoadRequired) {
        this.context = context;
        this.attachments = attachments;
        this.fileHelper = fileTypeResolverView;
        showRemove = showDelete;
        showDownload = downLoadRequired;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        Attachment attachment = attachments.get(position);

        // Name priority: a local path wins; otherwise the stored file name, falling back to a name
        // derived from the URL.
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (TextUtils.isEmpty(attachment.getFileName())) {
                holder.binding.tvFileName.setText(fileHelper.getFileName(attachment.getUrl()));
            } else {
                holder.binding.tvFileName.setText(attachment.getFileName());
            }
        } else {
            holder.binding.tvFileName.setText(fileHelper.getFileName(attachment.getLocalPath()));
        }

        if (!previewMode) {
            String fileType;
            if (TextUtils.isEmpty(attachment.getLocalPath()))
                fileType = fileHelper.getFileType(attachment.getUrl());
            else
                fileType = fileHelper.getFileType(attachment.getLocalPath());
            holder.binding.ivFileIcon.setImageResource(FileUtils.getFileIcon(fileType));

            // getLocalFile may return null, which the checks below handle the same as a missing
            // file.
            File file;
            if (TextUtils.isEmpty(attachment.getLocalPath()))
                file = AttachmentDownloader.INSTANCE.getLocalFile(context, attachment, fileHelper.getDownloadFolder());
            else
                file = new File(attachment.getLocalPath());

            // Images show the local file if it exists; otherwise the remote image loads behind a
            // placeholder and the download icon appears.
            if (FileUtils.isImage(fileType)) {
                holder.binding.ivPreview.setVisibility(View.VISIBLE);

                if (file != null && file.exists()) {
                    ImageLoader.loadLocalImage(holder.binding.ivPreview, file.getAbsolutePath());
                    // In normal mode, bind overrides the ivDownload visibility set from showRemove
                    // in the holder constructor.
                    holder.binding.ivDownload.setVisibility(View.GONE);
                } else {
                    ImageLoader.loadImage(holder.binding.ivPreview, fileHelper.getImageUrl(attachment.getUrl()),
                            ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.notification_placeholder));
                    holder.binding.ivDownload.setVisibility(View.VISIBLE);
                }
            } else {
                holder.binding.ivPreview.setVisibility(View.GONE);
                if (file != null && file.exists()) {
                    holder.binding.ivDownload.setVisibility(View.GONE);
                } else {
                    holder.binding.ivDownload.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.binding.ivDownload.setVisibility(View.GONE);
            String fileType;
            // An explicit format takes precedence over the type guessed from the URL.
            fileType = TextUtils.isEmpty(attachment.getFormat()) ? fileHelper.getFileType(attachment.getUrl()) : attachment.getFormat();
            if (FileUtils.isImage(fileType)) {
                holder.binding.ivPreview.setVisibility(View.VISIBLE);
                ImageLoader.loadPreviewImage(holder.binding.ivPreview, fileHelper.getImageUrl(attachment.getUrl()), null);
                holder.binding.ivDownload.setVisibility(View.GONE);
            } else {
                holder.binding.ivPreview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAttachmentBinding itemAttachmentBinding = ItemAttachmentBinding.inflate(LayoutInflater.from(context), parent, false);
        return new AttachmentViewHolder(itemAttachmentBinding);
    }

    public void setListener(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    public void setPreviewMode(Boolean previewMode) {
        this.previewMode = previewMode;
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(Attachment attachment);
    }

    public class AttachmentViewHolder extends BaseViewHolder {

        public ItemAttachmentBinding binding;

        public AttachmentViewHolder(ItemAttachmentBinding itemAttachmentBinding) {
            super(context, itemAttachmentBinding.getRoot());
            this.binding = itemAttachmentBinding;

            // The progress bar is shown only while a download started from this row is in flight.
            binding.progressBar.setVisibility(View.GONE);

            if (showDownload)
                binding.ivSelect.setVisibility(View.VISIBLE);
            else
                binding.ivSelect.setVisibility(View.GONE);

            if (showRemove)
                binding.ivDownload.setVisibility(View.VISIBLE);
            else
                binding.ivDownload.setVisibility(View.GONE);

            binding.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachmentViewHolder.this.onSelectClick();
                }
            });

            // A tap on ivDownload goes to onRemoveClick, which starts a download.
            binding.ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachmentViewHolder.this.onRemoveClick();
                }
            });

            binding.ivPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachmentViewHolder.this.onItemClick();
                }
            });

            binding.layoutAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachmentViewHolder.this.onItemClick();
                }
            });

        }

        /**
         * Swaps the icon for the spinner before downloading; openOrDownload reads these
         * visibilities to tell idle, downloading and downloaded apart.
         */
        public void onRemoveClick() {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                Attachment attachment = attachments.get(pos);
                binding.ivDownload.setVisibility(View.GONE);
                binding.progressBar.setVisibility(View.VISIBLE);
                downloadAttachment(attachment, 0, pos);
            }
        }

        public void onItemClick() {
            if (!previewMode) {
                openOrDownload();
            }
        }

        /**
         * If the icon is visible it downloads, if the spinner is visible it only warns, and
         * otherwise it opens the local file; if the file does not exist, nothing happens.
         */
        public final void openOrDownload() {
            if (binding.ivDownload.getVisibility() == View.VISIBLE) {
                onRemoveClick();
                return;
            } else if (binding.progressBar.getVisibility() == View.VISIBLE) {
                showToast(context.getResources().getString(R.string.attachment_downloading_msg));
                return;
            }

            int pos = getAbsoluteAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                Attachment attachment = attachments.get(pos);
                File file;
                if (TextUtils.isEmpty(attachment.getLocalPath())) {
                    file = AttachmentDownloader.INSTANCE.getLocalFile(context, attachment, fileHelper.getDownloadFolder());
                } else {
                    file = new File(attachment.getLocalPath());
                }

                if (file != null && file.exists()) {
                    FileUtils.openFile(context, file);
                }

            }
        }

        /**
         * Reports the tapped attachment only when a listener is set and the holder is still bound
         * to a position.
         */
        public void onSelectClick() {
            if (listener != null) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onAttachmentClick(attachments.get(getAdapterPosition()));
                }
            }
        }

        /**
         * Does nothing in preview mode. The callback updates this holder's views and rebinds the
         * position captured when the download started.
         */
        public final void downloadAttachment(Attachment attachment, int downloaded, int pos) {
            if (!previewMode) {
                AttachmentDownloader.INSTANCE.download(context, attachment, fileHelper.getDownloadFolder(), new DownloadCallback() {
                    @Override
                    public void onError(String error) {
                        // Restores the download icon so the user can retry before the viewer opens
                        // with the remote URL.
                        showToast(context.getString(R.string.error_downloading) + error);
                        binding.progressBar.setVisibility(View.GONE);
                        binding.ivDownload.setVisibility(View.VISIBLE);
                        // opens the document in the viewer when the download fails
                        Intent pdfIntent = new Intent(context, PdfViewerActivity.class);
                        pdfIntent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                        context.startActivity(pdfIntent);
                    }

                    @Override
                    public void onSuccess(String downloadedPath) {
                        showToastRes(R.string.downloaded_successfully);
                        // The type is taken from the attachment now at pos; notifyItemChanged
                        // rebinds the row, and with the file now present, bind hides the download
                        // icon.
                        String fileType = fileHelper.getFileType(attachments.get(pos).getUrl());
                        if (FileUtils.isImage(fileType)) {
                            ImageLoader.loadLocalImage(binding.ivPreview, downloadedPath);
                        }
                        binding.progressBar.setVisibility(View.GONE);
                        notifyItemChanged(pos);
                    }
                });
            }
        }
    }
}
