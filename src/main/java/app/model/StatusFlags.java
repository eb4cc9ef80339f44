package app.model;

/**
 * All three stored flags start false. facebook has a setter but no field or getter.
 */
public class StatusFlags {

	private boolean telephony;
	private boolean viber;
	private boolean whatsApp;

	public boolean getTelephony() {
		return telephony;
	}

	public boolean getViber() {
		return viber;
	}

	public boolean getWhatsApp() {
		return whatsApp;
	}

	public void setTelephony(boolean telephony) {
		this.telephony = telephony;
	}

	public void setViber(boolean viber) {
		this.viber = viber;
	}

	public void setFacebook(boolean facebook) {
		// value is not stored
	}

	public void setWhatsApp(boolean whatsApp) {
		this.whatsApp = whatsApp;
	}
}
