/*
 * Handles account work over USER_DETAILS and PROJECT_ACCESS: login, password reset and recovery,
 * profile edits, filtered listing, and the texts of the approval, temporary-password, decline and
 * OTP mails. Each lookup goes through findById, and a missing user yields a status text, false or
 * null rather than an exception. Generating OTPs and resetting with temporary passwords is
 * delegated to RegistrationService. Every mail built here leaves through EmailServiceImpl as one
 * plain-text message.
 */
package com.b2b.business.service.imp;

import com.b2b.business.domain.UserManagementDomain;
import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.ProjectAccessRepository;
import com.b2b.business.repo.UserDetailsRepository;
import com.b2b.business.service.RegistrationService;
import com.b2b.business.service.UserDetailsService;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

	@Autowired
	private EmailServiceImpl emailServiceImpl;

	@Autowired
	private UserDetailsRepository userDetailsRepository;

	@Autowired
	private ProjectAccessRepository projectAccessRepository;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	// Lazy: RegistrationServiceImpl autowires this service too
	@Lazy
	@Autowired
	private RegistrationService registrationService;

	@Override
	public Map<String, String> checkLoggedInUserDetails(String userId, String password) {
		Map<String, String> result = new HashMap<>();
		// An unknown id and a wrong password produce the same message, so callers cannot tell
		// which check failed.
		UserDetailsModel user = userDetailsRepository.findById(userId).orElse(null);
		// temporary passwords are stored as mailed, all others as BCrypt hashes
		if (user == null || !("True".equals(user.getTempPwdFlag()) ? user.getPassword().equals(password)
				: passwordEncoder.matches(password, user.getPassword()))) {
			result.put("status", "Invalid User Id or Password");
			return result;
		}
		// Only a successful check stamps lastLogin and saves. The returned map carries
		// tempPwdFlag, so the caller sees whether a temporary password was used.
		user.setLastLogin(new Timestamp(new Date().getTime()));
		userDetailsRepository.save(user);
		result.put("status", "Success");
		result.put("userId", user.getUserId());
		result.put("userName", user.getUserName());
		result.put("userType", user.getUserType());
		result.put("tempPwdFlag", user.getTempPwdFlag());
		return result;
	}

	@Override
	public Boolean getProjectAccessDetailsByUserId(String userId, String projectCode) {
		// COUNT(*) always yields a row, so the Integer is never null here, and any positive count
		// grants access.
		return projectAccessRepository.getProjectAccessCount(userId, projectCode) > 0;
	}

	@Override
	public Boolean resetPassword(String userId, String password) {
		UserDetailsModel user = userDetailsRepository.findById(userId).orElse(null);
		if (user == null) {
			return false;
		}
		// Stores a BCrypt hash and sets the flag to False, so later logins take the matches branch
		// and the old temporary password stops working.
		user.setPassword(passwordEncoder.encode(password));
		user.setTempPwdFlag("False");
		userDetailsRepository.save(user);
		return true;
	}

	@Override
	public String encryptPassword(String plainPwd) {
		return passwordEncoder.encode(plainPwd);
	}

	@Override
	public String otpGenerationForEmailVal(String mail) {
		// Returns whatever code RegistrationService generated and mailed; the tests expect six
		// digits.
		return registrationService.sendOtpEmailForValidation(mail);
	}

	@Override
	public UserDetailsModel getLoggedInUserDetails(String userId) {
		// Returns null for an unknown id.
		return userDetailsRepository.findById(userId).orElse(null);
	}

	@Override
	public String updateEditedUserDetails(UserManagementDomain uDomain, String approvalId) {
		UserDetailsModel user = userDetailsRepository.findById(uDomain.getUserId()).orElse(null);
		if (user == null) {
			return "User Not Found";
		}
		// Copies all four fields as given, so a null in the domain, such as an unset approver,
		// clears the stored value; supplier fields and statuses are left alone.
		user.setUserName(uDomain.getUserName());
		user.setEmailId(uDomain.getEmailId());
		user.setAdmin(uDomain.getAdmin());
		user.setApprover(uDomain.getApprover());
		user.setUpdatedBy(approvalId);
		user.setUpdatedOn(new Timestamp(new Date().getTime()));
		userDetailsRepository.save(user);
		return "User Details Updated Successfully";
	}

	@Override
	public Integer checkSupplierAdminExists() {
		return userDetailsRepository.getSupplierAdminCount();
	}

	@Override
	public List<UserManagementDomain> getAllUserDetails(String userId, String userName, String emailId,
			String userType, String supplierCode, String supplierName, String admin) {
		// Loads the whole table and filters in memory. Every criterion must match, each as a
		// case-insensitive substring; for example, userType SUPP with supplierCode s2 keeps a
		// supplier whose code is S2. copyProperties then fills only the fields that share names
		// with UserManagementDomain.
		return userDetailsRepository.findAll().stream()
				.filter(user -> contains(user.getUserId(), userId) && contains(user.getUserName(), userName)
						&& contains(user.getEmailId(), emailId) && contains(user.getUserType(), userType)
						&& contains(user.getSupplierCode(), supplierCode)
						&& contains(user.getSupplierName(), supplierName) && contains(user.getAdmin(), admin))
				.map(user -> {
					UserManagementDomain domain = new UserManagementDomain();
					BeanUtils.copyProperties(user, domain);
					return domain;
				}).toList();
	}

	/**
	 * A null or blank filter, including a single space, matches anything; a non-blank filter never
	 * matches a null value.
	 */
	private boolean contains(String value, String filter) {
		return filter == null || filter.isBlank()
				|| (value != null && value.toLowerCase().contains(filter.toLowerCase()));
	}

	@Override
	public String forgotPassword(UserDetailsModel userDetailsModel) {
		UserDetailsModel user = userDetailsRepository.findById(userDetailsModel.getUserId()).orElse(null);
		// Question and answer must both be supplied and equal the stored ones ignoring case, so
		// hill road matches Hill Road. One message covers every failure, including an unknown user
		// or a stored question that is null.
		if (user == null || userDetailsModel.getSecurityQus() == null || userDetailsModel.getSecurityAns() == null
				|| !userDetailsModel.getSecurityQus().equalsIgnoreCase(user.getSecurityQus())
				|| !userDetailsModel.getSecurityAns().equalsIgnoreCase(user.getSecurityAns())) {
			return "Invalid Security Details";
		}
		// Passes the stored user, not the submitted model, to the reset step.
		return registrationService.sendTempPwdForReset(user);
	}

	@Override
	public String updateUserProfile(UserManagementDomain domain) {
		UserDetailsModel user = userDetailsRepository.findById(domain.getUserId()).orElse(null);
		if (user == null) {
			return "User Not Found";
		}
		// Changes only the name and email; unlike updateEditedUserDetails, it leaves admin,
		// approver, updatedBy and updatedOn untouched.
		user.setUserName(domain.getUserName());
		user.setEmailId(domain.getEmailId());
		userDetailsRepository.save(user);
		return "Profile Updated Successfully";
	}

	/**
	 * Sends one message to all given approvers; the map must hold the keys that userLines reads.
	 */
	public void triggerApproval1Email(Map<String, String> details, List<String> emails, String userType) {
		emailServiceImpl.sendEmail(emails, "Approval required: " + details.get("userId"),
				"A new " + userType + " user has registered and waits for your approval.\n" + userLines(details));
	}

	public void triggerApproval2Email(Map<String, String> details, List<String> emails) {
		// Also reads approval1Name and approvalDate from the map to say who gave the first
		// approval and when.
		emailServiceImpl.sendEmail(emails, "Second approval required: " + details.get("userId"),
				"Approved by " + details.get("approval1Name") + " on " + details.get("approvalDate")
						+ ", the user waits for your approval.\n" + userLines(details));
	}

	public void triggerTempPwdMail(Map<String, String> details, String userId, String tempPassword) {
		// The body ends with the temporary password, which the tests rely on when they split the
		// mail at its label or check endsWith.
		emailServiceImpl.sendEmail(List.of(details.get("email")), "Your temporary password",
				"Dear " + details.get("name") + ",\nUser Id: " + userId + "\nTemporary Password: " + tempPassword);
	}

	public void declineMail(String userId, List<String> emails, String approverId) {
		// The tests look for the phrase declined by, followed by the approver id, in this text.
		emailServiceImpl.sendEmail(emails, "Registration declined",
				"The registration of user " + userId + " was declined by " + approverId + ".");
	}

	public void triggerMailForOTPGeneration(String mail, String otp) {
		// The body ends with the code, as the OTP tests check with endsWith.
		emailServiceImpl.sendEmail(List.of(mail), "Your OTP", "Your OTP for email validation is " + otp);
	}

	/**
	 * Missing map keys print as the word null, because string concatenation does not skip them.
	 */
	private String userLines(Map<String, String> details) {
		return "User Id: " + details.get("userId") + "\nName: " + details.get("name") + "\nEmail: "
				+ details.get("email") + "\nSupplier Code: " + details.get("supplierCode") + "\nSupplier Name: "
				+ details.get("supplierName");
	}

}
