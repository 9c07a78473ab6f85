package whatsapp

// Who signed in through WhatsApp (the OTPless flow): the WhatsApp id its answer carried.

data class WhatsAppInfo(val whatsappId: String?)
