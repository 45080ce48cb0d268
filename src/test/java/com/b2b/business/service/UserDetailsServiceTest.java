/*
 * Exercises UserDetailsService in the same context, usually by first registering users through
 * RegistrationService and then asserting on returned texts, stored rows and received mail. The
 * sign-in test chains registration, second approval, temporary-password login and reset.
 */
package com.b2b.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.b2b.business.domain.UserManagementDomain;
import com.b2b.business.model.ProjectAccessModel;
import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.ProjectAccessRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserDetailsServiceTest extends ServiceTest {

	@Autowired
	private UserDetailsService userDetailsService;

	@Autowired
	private ProjectAccessRepository projectAccessRepository;

	/**
	 * Builds an edit for the id with a new name, a new email and admin YES; approver stays null.
	 */
	private UserManagementDomain edit(String userId) {
		UserManagementDomain domain = new UserManagementDomain();
		domain.setUserId(userId);
		domain.setUserName("New Name");
		domain.setEmailId("new@b2b.test");
		domain.setAdmin("YES");
		return domain;
	}

	/**
	 * Reduces the login result map to its status text.
	 */
	private String signIn(String userId, String password) {
		return (String) userDetailsService.checkLoggedInUserDetails(userId, password).get("status");
	}

	@Test
	void checkLoggedInUserDetails() throws Exception {
		admin("PLANT", "PA");
		UserDetailsModel plant = registered("plant", "P1", null);
		// Right after registration, the default password does not sign in.
		assertEquals("Invalid User Id or Password", signIn("P1", "<DEFAULT_PASSWORD>"));
		registrationService.sendMailForApproval2(plant, "APPROVED", "PA");
		// Cuts the temporary password out of the mail body, which works because the body ends with
		// it.
		String tempPassword = lastMail(plant.getEmailId()).split("Temporary Password: ")[1];
		// Logging in with the temporary password reports tempPwdFlag True.
		assertEquals("True", userDetailsService.checkLoggedInUserDetails("P1", tempPassword).get("tempPwdFlag"));
		assertEquals("Invalid User Id or Password", signIn("P1", "wrong"));
		assertEquals("Invalid User Id or Password", signIn("NOBODY", tempPassword));
		// After the reset, the new password signs in through the BCrypt branch, and the temporary
		// one no longer does.
		userDetailsService.resetPassword("P1", "N3w-pass");
		assertEquals("Success", signIn("P1", "N3w-pass"));
		assertEquals("Invalid User Id or Password", signIn("P1", tempPassword));
	}

	@Test
	void resetPassword() {
		registered("plant", "P1", null);
		assertTrue(userDetailsService.resetPassword("P1", "N3w-pass"));
		// The reset must clear the flag to False and store a hash that matches; an unknown id
		// returns false.
		assertEquals("False", stored("P1").getTempPwdFlag());
		assertTrue(passwordEncoder.matches("N3w-pass", stored("P1").getPassword()));
		assertFalse(userDetailsService.resetPassword("NOBODY", "N3w-pass"));
	}

	@Test
	void encryptPassword() {
		// Hashes differ on each call, so the check uses matches instead of equality.
		assertTrue(passwordEncoder.matches("secret", userDetailsService.encryptPassword("secret")));
	}

	@Test
	void otpGenerationForEmailVal() throws Exception {
		String otp = userDetailsService.otpGenerationForEmailVal("otp@b2b.test");
		assertTrue(otp.matches("\\d{6}") && lastMail("otp@b2b.test").endsWith(otp));
	}

	@Test
	void getLoggedInUserDetails() {
		registered("plant", "P1", null);
		assertEquals("plantP1@b2b.test", userDetailsService.getLoggedInUserDetails("P1").getEmailId());
		assertNull(userDetailsService.getLoggedInUserDetails("NOBODY"));
	}

	@Test
	void updateEditedUserDetails() {
		registered("plant", "P1", null);
		assertEquals("User Details Updated Successfully", userDetailsService.updateEditedUserDetails(edit("P1"), "PA"));
		assertEquals("YES", stored("P1").getAdmin());
		assertEquals("PA", stored("P1").getUpdatedBy());
		assertEquals("User Not Found", userDetailsService.updateEditedUserDetails(edit("NOBODY"), "PA"));
	}

	@Test
	void checkSupplierAdminExists() {
		admin("PLANT", "PA");
		// A PLANT admin does not count; only a SUPPLIER admin does.
		assertEquals(0, userDetailsService.checkSupplierAdminExists());
		admin("SUPPLIER", "SA");
		assertEquals(1, userDetailsService.checkSupplierAdminExists());
	}

	@Test
	void getAllUserDetails() {
		admin("PLANT", "PA");
		registered("supplier", null, "S1");
		registered("supplier", null, "S2");
		// Null, empty and space-only filters all match, giving the admin plus the two suppliers.
		assertEquals(3, userDetailsService.getAllUserDetails(null, "", " ", null, null, null, null).size());
		// SUPP and s2 match case-insensitively, which leaves S2-001 first.
		assertEquals("S2-001",
				userDetailsService.getAllUserDetails(null, null, null, "SUPP", "s2", null, null).get(0).getUserId());
		// Lower-case yes still matches the admin's YES.
		assertEquals("PA", userDetailsService.getAllUserDetails(null, null, null, null, null, null, "yes").get(0).getUserId());
	}

	@Test
	void forgotPassword() throws Exception {
		UserDetailsModel plant = user("plant", "P1", null);
		plant.setSecurityQus("First school?");
		plant.setSecurityAns("Hill Road");
		registrationService.saveRegistrationDetails(plant);
		// Answers are compared ignoring case: wrong fails, and hill road then passes against the
		// stored Hill Road.
		plant.setSecurityAns("wrong");
		assertEquals("Invalid Security Details", userDetailsService.forgotPassword(plant));
		plant.setSecurityAns("hill road");
		assertEquals("Mail sent successfully", userDetailsService.forgotPassword(plant));
		// The reset mail ends with the new temporary password, which is stored exactly as sent.
		assertTrue(lastMail(plant.getEmailId()).endsWith("Temporary Password: " + stored("P1").getPassword()));
	}

	@Test
	void updateUserProfile() {
		registered("plant", "P1", null);
		assertEquals("Profile Updated Successfully", userDetailsService.updateUserProfile(edit("P1")));
		assertEquals("new@b2b.test", stored("P1").getEmailId());
		assertEquals("User Not Found", userDetailsService.updateUserProfile(edit("NOBODY")));
	}

	@Test
	void getProjectAccessDetailsByUserId() {
		ProjectAccessModel access = new ProjectAccessModel();
		access.setUserId("P1");
		access.setProjectCode("PRJ1");
		projectAccessRepository.save(access);
		assertTrue(userDetailsService.getProjectAccessDetailsByUserId("P1", "PRJ1"));
		// Access is per project code, so the P1 row for PRJ1 gives no access to PRJ2.
		assertFalse(userDetailsService.getProjectAccessDetailsByUserId("P1", "PRJ2"));
	}

}
