/*
 * Declares the user-account operations the service layer offers: credential checks and password
 * reset or encoding, project-access lookup, OTP mails for email validation, profile reads and
 * updates, a supplier-admin count, filtered user listings and forgot-password handling.
 */
package com.b2b.business.service;

import com.b2b.business.domain.UserManagementDomain;
import com.b2b.business.model.UserDetailsModel;

import java.util.List;
import java.util.Map;

public interface UserDetailsService {

	Map checkLoggedInUserDetails(String userId, String password);

	Boolean getProjectAccessDetailsByUserId(String userId, String projectCode);

	Boolean resetPassword(String userId, String password);

	String encryptPassword(String plainPwd);

	String otpGenerationForEmailVal(String mail);

	UserDetailsModel getLoggedInUserDetails(String userId);

	String updateEditedUserDetails(UserManagementDomain uDomain, String approvalId);

	Integer checkSupplierAdminExists();

	List<UserManagementDomain> getAllUserDetails(String userId, String userName, String emailId, String userType,
			String supplierCode, String supplierName, String admin);

	String forgotPassword(UserDetailsModel userDetailsModel);

	String updateUserProfile(UserManagementDomain domain);

}
