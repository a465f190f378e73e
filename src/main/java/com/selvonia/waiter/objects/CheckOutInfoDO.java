/*
 * Holds checkout details: numeric feedback, payment and ads values, plus text for check-in,
 * checkout URL and overall experience.
 */
package com.selvonia.waiter.objects;

public class CheckOutInfoDO {
	

	public long feedback = 0;
	public String feedback_json = "";
	public int payment = 0;
	public long ads = 0;
	public String checkin = "";
	public String checkin_content = "";
	public String checkout_url = "";
	public String overall_experience = "";

}
