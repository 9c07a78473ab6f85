/*
 * Wraps the JSON reply to a create-conversation request: base response fields come from
 * BaseResponseModel, and the data object is parsed into ConversationDetail, which carries the
 * conversation id and an isExisting int.
 */
package co.valmera.app.data.model.chat;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateConversationResponse extends BaseResponseModel {
    @Expose
    @SerializedName("data")
    private ConversationDetail conversationDetail;

    public ConversationDetail getConversationDetail() {
        return conversationDetail;
    }

    /**
     * Holds the contents of the data key; both fields stay null or 0 when the reply omits them.
     */
    public class ConversationDetail {

        @Expose
        @SerializedName("_conversationId")
        private String conversationId;

        @Expose
        @SerializedName("isExisting")
        private int isExisting;


        public String getConversationId() {
            return conversationId;
        }

        public int getIsExisting() {
            return isExisting;
        }

        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        public void setIsExisting(int isExisting) {
            this.isExisting = isExisting;
        }
    }
}
