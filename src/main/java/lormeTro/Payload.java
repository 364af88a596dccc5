package lormeTro;

/**
 * The body of a step or execution update sent to zapi.
 */
public class Payload {

	private String status;
	private String comment;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
