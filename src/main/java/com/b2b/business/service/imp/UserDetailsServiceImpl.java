package com.b2b.business.service.imp;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl {

	@Autowired
	private EmailServiceImpl emailServiceImpl;

	public void triggerApprova1Email(Map<String, String> details, List<String> emails, String userType) {
		emailServiceImpl.sendEmail(emails, "Approval required: " + details.get("userId"),
				"A new " + userType + " user has registered and waits for your approval.\n" + userLines(details));
	}

	public void triggerApprova2Email(Map<String, String> details, List<String> emails) {
		emailServiceImpl.sendEmail(emails, "Second approval required: " + details.get("userId"),
				"Approved by " + details.get("approval1Name") + " on " + details.get("approvalDate")
						+ ", the user waits for your approval.\n" + userLines(details));
	}

	public void triggerTempPwdMail(Map<String, String> details, String userId, String tempPassword) {
		emailServiceImpl.sendEmail(List.of(details.get("email")), "Your temporary password",
				"Dear " + details.get("name") + ",\nUser Id: " + userId + "\nTemporary Password: " + tempPassword);
	}

	public void declineMail(String userId, List<String> emails, String approverId) {
		emailServiceImpl.sendEmail(emails, "Registration declined",
				"The registration of user " + userId + " was declined by " + approverId + ".");
	}

	public void triggerMailForOTPGeneration(String mail, String otp) {
		emailServiceImpl.sendEmail(List.of(mail), "Your OTP", "Your OTP for email validation is " + otp);
	}

	private String userLines(Map<String, String> details) {
		return "User Id: " + details.get("userId") + "\nName: " + details.get("name") + "\nEmail: "
				+ details.get("email") + "\nSupplier Code: " + details.get("supplierCode") + "\nSupplier Name: "
				+ details.get("supplierName");
	}

}
