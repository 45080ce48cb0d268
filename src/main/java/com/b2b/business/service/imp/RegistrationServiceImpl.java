/*
 * Runs the registration and approval workflow for plant and supplier users. A registration creates
 * a user row (with a supplier-scoped id for suppliers) and an approval row, then mails admins;
 * later approval calls either mail the next approvers or finish the registration by generating a
 * temporary password, mailing it through UserDetailsServiceImpl and storing it through the
 * repositories. The supplier-admin count read from the repository decides the route: with supplier
 * admins, a supplier needs two approvals; otherwise plant admins approve and one approval
 * completes it. Any status other than "APPROVED" marks the user declined and mails the registrant.
 */
package com.b2b.business.service.imp;

import com.b2b.business.model.ApprovalDetailsModel;
import com.b2b.business.model.RegistrationModel;
import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.ApprovalDetailsRepository;
import com.b2b.business.repo.RegistrationRepository;
import com.b2b.business.repo.UserDetailsRepository;
import com.b2b.business.service.RegistrationService;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class RegistrationServiceImpl implements RegistrationService {

	@Autowired
	private RegistrationRepository repository;

	@Autowired
	private UserDetailsRepository userDetailsRepository;

	@Autowired
	private ApprovalDetailsRepository approvalDetailsRepository;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	@Autowired
	private UserDetailsServiceImpl userDetailsServiceImpl;

	@Autowired
	private EmailServiceImpl emailServiceImpl;

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Saves the form and then a separate login record for the same user id, returning the saved
	 * registration rather than the login record. The creator and updater are the registering user
	 * themselves, and both approval flags start at "No".
	 */
	@Override
	public RegistrationModel saveUserRegistrationForm(RegistrationModel registrationModel) {

		registrationModel.setCreatedOn(new Timestamp(new Date().getTime()));
		registrationModel.setUpdatedOn(new Timestamp(new Date().getTime()));
		registrationModel.setCreatedBy(registrationModel.getUserId());
		registrationModel.setUpdatedBy(registrationModel.getUserId());
		registrationModel.setApprStatus1("No");
		registrationModel.setApprStatus2("No");
		RegistrationModel res = repository.save(registrationModel);

		// The login record copies identity and security-question data from the form, flags the
		// password as temporary and uses the creation time as its first last-login value.
		UserDetailsModel userDetailsModel = new UserDetailsModel();
		userDetailsModel.setUserType(registrationModel.getUserType());
		userDetailsModel.setApprover("No");
		userDetailsModel.setUserId(registrationModel.getUserId());
		userDetailsModel.setEmailId(registrationModel.getEmailId());
		userDetailsModel.setSecurityQus(registrationModel.getSecurityQus());
		userDetailsModel.setSecurityAns(registrationModel.getSecurityAns());
		userDetailsModel.setTempPwdFlag("True");
		userDetailsModel.setLastLogin(registrationModel.getCreatedOn());
		userDetailsModel.setCreatedOn(registrationModel.getCreatedOn());
		// BCrypt salts each encoding, so the stored hash differs on every call even though the
		// input is the same.
		userDetailsModel.setPassword(passwordEncoder.encode("<DEFAULT_PASSWORD>"));
		userDetailsRepository.save(userDetailsModel);

		return res;
	}

	/**
	 * Assigns the user id, stores the user and approval rows, then picks the approvers to mail. It
	 * returns "Mail Sent For Approval", the admin-not-found message, or an empty string when the
	 * type matches neither "plant" nor "supplier".
	 */
	@Override
	public String saveRegistrationDetails(UserDetailsModel userModel) {

		
		String userType = userModel.getUserType();
		String result = "";
		String userId = "";
		String supplierCode=userModel.getSupplierCode();

		System.out.println("userType:"+userType);

		// Read before this user is saved, so the new registration is never counted among the
		// supplier admins.
		Integer supplierAdminCount = userDetailsRepository.getSupplierAdminCount();
														
		// Any type other than "plant" (case-insensitive) takes the generated-id path.
		if (userType.toLowerCase().equals("plant")) {
			userId = userModel.getUserId();
		} else { 

			// Next supplier user id: SUPPLIER_CD-NNN, NNN being the supplier's user count + 1
			String userIdQry="SELECT SUPPLIER_CD + '-' + RIGHT('000' + CAST(COUNT(*) + 1 AS VARCHAR), 3) AS USER_ID FROM USER_DETAILS WHERE SUPPLIER_CD=?1 AND USER_TYPE='SUPPLIER' GROUP BY SUPPLIER_CD";  

			// Example: supplier code S01 with two existing supplier users gives COUNT 2 + 1 = 3,
			// '000' + '3' = '0003', RIGHT 3 = '003', so the id is S01-003.
			List<String> res = entityManager.createNativeQuery(userIdQry).setParameter(1, supplierCode).getResultList();

			System.out.println("userId1:"+userId);

			// A supplier with no supplier users yet produces no group and no row, so the id falls
			// back to the first number, e.g. S01-001.
			if (res.size() > 0) {
				userId = res.get(0);
			} else { 
				userId = String.format("%s-%03d", supplierCode, 1);
			}
			System.out.println("userId:"+userId); 

		}

		// Values handed to the approval mail templates.
		Map<String, String> details = new HashMap<>();
		details.put("userId", userId);
		details.put("name", userModel.getUserName());
		details.put("email", userModel.getEmailId());
		details.put("supplierCode", userModel.getSupplierCode());
		details.put("supplierName", userModel.getSupplierName());

		// The incoming model is completed and saved as the user row: both approval statuses are 0,
		// the user is not an approver, and the password is the encoded default, flagged as
		// temporary.
		userModel.setUserId(userId);
		userModel.setApprovalStatus1(0);
		userModel.setApprovalStatus2(0);
		userModel.setApprover("No");
		userModel.setTempPwdFlag("True");
		userModel.setCreatedOn(new Timestamp(new Date().getTime())); 
		userModel.setPassword(passwordEncoder.encode("<DEFAULT_PASSWORD>"));
		userDetailsRepository.save(userModel);

		ApprovalDetailsModel approvalModel = new ApprovalDetailsModel();
		approvalModel.setUserId(userId);
		approvalModel.setRegistration(new Timestamp(new Date().getTime()));

		// Plant users and suppliers that have supplier admins get a first-approval timestamp; any
		// other case, including a supplier with no supplier admins, gets the second-approval
		// timestamp instead.
		if (userType.toLowerCase().equals("plant") || (userType.toLowerCase().equals("supplier") && supplierAdminCount > 0 )) {
			approvalModel.setApproval1(new Timestamp(new Date().getTime()));
		} else {
			approvalModel.setApproval2(new Timestamp(new Date().getTime()));
		}

		approvalDetailsRepository.save(approvalModel);

		// Plant users, and suppliers when no supplier admin exists, are approved by plant admins.
		if (userType.toLowerCase().equals("plant") || (userType.toLowerCase().equals("supplier") && supplierAdminCount == 0)) {
			String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='PLANT' AND ADMIN='YES'";
			List<String> emails = entityManager.createNativeQuery(qry).getResultList();
			if (emails.size() > 0) {

				userDetailsServiceImpl.triggerApproval1Email(details, emails, userType);
				result = "Mail Sent For Approval";



			} else {
				result = "Admin Email Id Not Found, Please Contact Administrator";
			}

		} else if (userType.toLowerCase().equals("supplier") && supplierAdminCount > 0) {
			String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE=?1  AND ADMIN='YES'";
			List<String> adminMails = entityManager.createNativeQuery(qry).setParameter(1, userType).getResultList();
			List<String> emails = new ArrayList<>();
			if (adminMails.size() > 0) { 
				userDetailsServiceImpl.triggerApproval1Email(details, adminMails, userType);
				result = "Mail Sent For Approval";
			} else if (adminMails.size() == 0) {
				String qryMail = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='PLANT' AND ADMIN='YES'";
				emails = entityManager.createNativeQuery(qryMail).getResultList();
				if (emails.size() > 0) {

					userDetailsServiceImpl.triggerApproval1Email(details, emails, userType);
					result = "Mail Sent For Approval";
				} else {
					result = "Admin Email Id Not Found, Please Contact Administrator";
				}

			}

		}

		return result;
	}

	@Override
	public String sendMailForApproval2(UserDetailsModel userModel, String approvalStatus, String approverId) {
		String userType = userModel.getUserType();
		String result = "";
		LocalDateTime currentDateTime = LocalDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
		String formattedDateTime = currentDateTime.format(formatter);
		List<String> emails = new ArrayList<>();
		Integer supplierAdminCount = userDetailsRepository.getSupplierAdminCount();
		// A null count is treated as zero, so the supplier-without-admins route is taken.
		supplierAdminCount=( supplierAdminCount == null ) ? 0 : supplierAdminCount;
		System.out.println("supplierAdminCount:"+supplierAdminCount);
		

		// Only "APPROVED" in any letter case counts as approval; every other value, including an
		// empty one, declines.
		if (approvalStatus.toUpperCase().equals("APPROVED")) {
			Map<String, String> details = new HashMap<>();			
			details.put("userId", userModel.getUserId());
			details.put("name", userModel.getUserName());
			details.put("email", userModel.getEmailId());
			details.put("supplierCode", userModel.getSupplierCode());
			details.put("supplierName", userModel.getSupplierName());
			details.put("approval1Name", approverId);
			details.put("approvalDate", formattedDateTime);
			// The first approval is written to both the user and approval tables before the
			// supplier admins are looked up.
			if(userType.toLowerCase().equals("supplier") && supplierAdminCount > 0) {
				  userDetailsRepository.updateUserDetails( userModel.getUserId(), formattedDateTime );

				  approvalDetailsRepository.updateApproval1Status( userModel.getUserId(), formattedDateTime, approverId) ; 

				  String qry =
				  "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='SUPPLIER' AND ADMIN='YES'";

				  emails = entityManager.createNativeQuery(qry).getResultList();

				  if(emails.size() > 0) { 
					  
					  // The status is read back after the update: a value of 1 completes the
					  // registration here, and any other value sends the second-approval mail.
					  String q1 = "SELECT APPROVAL_STATUS_1 FROM USER_DETAILS WHERE USER_ID=?1";
					  Integer status = (Integer) entityManager.createNativeQuery(q1).setParameter(1, userModel.getUserId()).getSingleResult();
					  
					  if(status == 1) {
						  
							String tempPassword = generateTempPassword();
							 
							  // The mail is sent before the password is stored, so if the mail
							  // call throws, the stored password is left unchanged.
							  userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword); 

							  userDetailsRepository.updateApprovalAndPassword( userModel.getUserId(), formattedDateTime, tempPassword) ; 

							  approvalDetailsRepository.updateRegStatusSupInApproval( userModel.getUserId(), approverId, formattedDateTime );  
							  
							  result="Temporary Password mail sent"; }
					  
					  else { 
						  userDetailsServiceImpl.triggerApproval2Email(details, emails);
					  
					  result="Mail Sent For Approval 2"; }
				  }
				  
					  
				  else {
				  
				  result="Admin Email Id Not Found, Please Contact Administrator"; }
				  
				  System.out.println(result);
				  }
				
				 
			else if(userType.toLowerCase().equals("plant") || (userType.toLowerCase().equals("supplier") && supplierAdminCount.equals(0))) {
					
					 if (userType.toLowerCase().equals("plant")) {
						  userDetailsRepository.updateUserDetailsForPlant( userModel.getUserId(), formattedDateTime );

						  approvalDetailsRepository.updateApprovalForPlant( userModel.getUserId(), approverId, formattedDateTime) ; 
					  } else { userDetailsRepository.updateRegStatusSupInUser( userModel.getUserId(), formattedDateTime );
					  
					  approvalDetailsRepository.updateRegStatusSupInApproval( userModel.getUserId(), approverId,
					  formattedDateTime ); }
					 						  	 
							String tempPassword = generateTempPassword();
							 
							  userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword); 

							  // The else below pairs with this plant check, so a supplier in this
							  // branch gets updateUserDetailsForApproval2 after its
							  // registration-status updates, while a plant user gets
							  // updateFinalRegistration.
							  if (userType.toLowerCase().equals("plant")) {
								  userDetailsRepository.updateFinalRegistration( userModel.getUserId(), formattedDateTime,
								  tempPassword );
							  }
					 
					else {
					userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(),formattedDateTime,tempPassword);
				    }
					 
					 result="Temporary Password mail sent";
					 System.out.println(result);
					 	}		  
		}	  
					
	    	else {
			  
			  // On a decline, both tables are marked and the decline mail goes only to the
			  // registrant's own address, naming the approver.
			  userDetailsRepository.updateDeclineStatusinUserDetails(userModel.getUserId(), formattedDateTime );
			  approvalDetailsRepository.updateDeclineStatus(userModel.getUserId(), formattedDateTime);
			  emails.add(userModel.getEmailId()); userDetailsServiceImpl.declineMail(userModel.getUserId(),
			  emails, approverId); result = "Admin has declined the registration"; 
			  }
	    	 
		return result;
	}
	
	@Override
	public String sendTempPassword(UserDetailsModel userModel, String approvalStatus, String approverId) {
		String result = "";
		String  userType = userModel.getUserType();
		List<String> emails = new ArrayList<>();
		LocalDateTime currentDateTime = LocalDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
		String formattedDateTime = currentDateTime.format(formatter);

		if (approvalStatus.toUpperCase().equals("APPROVED")) {
			Integer supplierAdminCount = userDetailsRepository.getSupplierAdminCount();
			supplierAdminCount=( supplierAdminCount == null ) ? 0 : supplierAdminCount;

			System.out.println("supplierAdminCount:"+supplierAdminCount);

			if (userType.toLowerCase().equals("supplier") && supplierAdminCount > 0) {
				
				  // The second approval is recorded before the admin lookup, so it stays recorded
				  // even when no admin email is found.
				  approvalDetailsRepository.updateApproval2Status(userModel.getUserId(),
				  formattedDateTime, approverId);
				 
				// The registrant's type string is bound as given, so the lookup matches the stored
				// 'SUPPLIER' value only as the database's comparison rules allow.
				String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE=?1 AND ADMIN='YES'";
				emails = entityManager.createNativeQuery(qry).setParameter(1, userType).getResultList();

				if (emails.size() > 0) {

					Map<String, String> details = new HashMap<>();
					details.put("userId", userModel.getUserId());
					details.put("name", userModel.getUserName());
					details.put("email", userModel.getEmailId());
					details.put("supplierCode", userModel.getSupplierCode());
					details.put("supplierName", userModel.getSupplierName());
					details.put("approval1Name", approverId);
					details.put("approvalDate", formattedDateTime);

					String tempPassword = generateTempPassword();
					userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword);
					userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(), formattedDateTime, tempPassword);
					result = "Temporary Password mail sent";

				    } else {

					result = "Admin Email Id Not Found, Please Contact Administrator";

				}

			} else if (userType.toLowerCase().equals("supplier") && supplierAdminCount == 0) {
				String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='PLANT' AND ADMIN='YES'";
				List<String> emails1 = entityManager.createNativeQuery(qry).getResultList();

				if (emails1.size() > 0) {
					Map<String, String> details = new HashMap<>();
					details.put("userId", userModel.getUserId());
					details.put("name", userModel.getUserName());
					details.put("email", userModel.getEmailId());
					details.put("supplierCode", userModel.getSupplierCode());
					details.put("supplierName", userModel.getSupplierName());

					String tempPassword = generateTempPassword();
					userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword);
					userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(), formattedDateTime, tempPassword);
					result = "Mail Sent For Approval";

				} else {
					result = "Admin Email Id Not Found, Please Contact Administrator";
				}
			} else if (userType.toLowerCase().equals("plant")) {
				String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='PLANT' AND ADMIN='YES'";
				List<String> emails2 = entityManager.createNativeQuery(qry).getResultList();

				if (emails2.size() > 0) {

					Map<String, String> details = new HashMap<>();
					details.put("userId", userModel.getUserId());
					details.put("name", userModel.getUserName());
					details.put("email", userModel.getEmailId());

					String tempPassword = generateTempPassword();
					userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword);
					userDetailsRepository.updateFinalRegistration(userModel.getUserId(), formattedDateTime, tempPassword);
					result = "Mail Sent For Approval";

				} else {
					result = "Admin Email Id Not Found, Please Contact Administrator";
				}

			}

		}
		else {
			userDetailsRepository.updateDeclineStatusinUserDetails(userModel.getUserId(), formattedDateTime);
			approvalDetailsRepository.updateDeclineStatus(userModel.getUserId(), formattedDateTime);
			emails.add(userModel.getEmailId());
			userDetailsServiceImpl.declineMail(userModel.getUserId(), emails, approverId);
			result = "Admin has declined the registration";
		}
		return result;
	}

	
	/**
	 * 70 symbols in all: 26 upper-case letters, 26 lower-case letters, 10 digits and 8 punctuation
	 * marks.
	 */
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*";
	private static final int PASSWORD_LENGTH = 8;

	/**
	 * Draws each of the 8 characters independently and uniformly from the 70 symbols, giving 70^8
	 * possible passwords. Characters can repeat, and no character class is guaranteed to appear.
	 */
	public static String generateTempPassword() {
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			int index = random.nextInt(CHARACTERS.length());
			password.append(CHARACTERS.charAt(index));
		}
		return password.toString();

	}

	@Override
	public String sendOtpEmailForValidation(String mail) {
		String otp = generateOTP();
		userDetailsServiceImpl.triggerMailForOTPGeneration(mail, otp);

		return otp;
	}

	/**
	 * Builds six independent decimal digits as a string, so leading zeros survive, e.g. "004217",
	 * giving 10^6 possible values.
	 */
	public static String generateOTP() {
		int length = 6;
		SecureRandom random = new SecureRandom();
		StringBuilder otp = new StringBuilder();

		for (int i = 0; i < length; i++) {
			otp.append(random.nextInt(10));
		}
		return otp.toString();
	}

	/**
	 * Because BCrypt salts each encoding, a stored hash must be checked with the encoder's match
	 * method rather than compared to a fresh encoding.
	 */
	public String encryptPassword(String password) {
		return passwordEncoder.encode(password);
	}

	@Override
	public String sendTempPwdForReset(UserDetailsModel model) {
		LocalDateTime currentDateTime = LocalDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
		String formattedDateTime = currentDateTime.format(formatter);

		String res = "";
		String mailId = model.getEmailId();
		if (mailId == null || mailId.isEmpty()) {
			res = "Email Not sent";
		} else {

			Map<String, String> details = new HashMap<>();
			details.put("userId", model.getUserId());
			details.put("name", model.getUserName());
			details.put("email", model.getEmailId());

			String tempPassword = generateTempPassword();
			userDetailsServiceImpl.triggerTempPwdMail(details, model.getUserId(), tempPassword);
			userDetailsRepository.updatePassword(tempPassword, model.getUserId(), formattedDateTime);
			res = "Mail sent successfully";
		}

		return res;
	}

}
