/*
 * Declares the registration workflow: store a form or a user, move a user through two approvals,
 * and mail temporary passwords and OTP codes. Results come back as status messages, or as the code
 * itself for the OTP.
 */
package com.b2b.business.service;

import com.b2b.business.model.RegistrationModel;
import com.b2b.business.model.UserDetailsModel;

public interface RegistrationService {

	RegistrationModel saveUserRegistrationForm(RegistrationModel registrationModel);

	String saveRegistrationDetails(UserDetailsModel userModel);

	String sendMailForApproval2(UserDetailsModel userModel, String approvalStatus, String approverId);

	String sendTempPassword(UserDetailsModel userModel, String approvalStatus, String approverId);

	String sendOtpEmailForValidation(String mail);

	String sendTempPwdForReset(UserDetailsModel model);

}
