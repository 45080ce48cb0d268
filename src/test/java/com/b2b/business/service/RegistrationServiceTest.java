/*
 * Exercises RegistrationService in a running Spring context, checking the returned status texts
 * along with what was stored and mailed. Each test builds its own admins and users through the
 * ServiceTest helpers. The order in which admins are created decides which approver address
 * receives mail and which status a call returns.
 */
package com.b2b.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.b2b.business.model.RegistrationModel;
import com.b2b.business.model.UserDetailsModel;

import org.junit.jupiter.api.Test;

class RegistrationServiceTest extends ServiceTest {

	@Test
	void saveUserRegistrationForm() {
		RegistrationModel form = new RegistrationModel();
		form.setUserId("U1");
		form.setUserType("PLANT");
		form.setEmailId("u1@b2b.test");
		// Saving the form should also create a USER_DETAILS row with the temporary flag and a
		// BCrypt-hashed default password, which stored() reads back.
		RegistrationModel saved = registrationService.saveUserRegistrationForm(form);
		assertNotNull(saved.getId());
		assertEquals("No", saved.getApprStatus1());
		assertEquals("No", saved.getApprStatus2());
		assertEquals("True", stored("U1").getTempPwdFlag());
		assertTrue(passwordEncoder.matches("<DEFAULT_PASSWORD>", stored("U1").getPassword()));
	}

	@Test
	void saveRegistrationDetails() throws Exception {
		// With no admin on record, the plant user is still stored, but the call reports the
		// missing admin address.
		assertEquals("Admin Email Id Not Found, Please Contact Administrator",
				registrationService.saveRegistrationDetails(user("plant", "P1", null)));
		assertNotNull(stored("P1"));
		admin("PLANT", "PA");
		// A supplier without a user id gets one built from its supplier code and a three-digit
		// counter: the first S1 becomes S1-001 and the second S1-002.
		assertEquals("Mail Sent For Approval", registrationService.saveRegistrationDetails(user("supplier", null, "S1")));
		assertEquals("Mail Sent For Approval", registrationService.saveRegistrationDetails(user("supplier", null, "S1")));
		assertNotNull(stored("S1-001"));
		// Until a supplier admin exists, supplier approval mail reaches the plant admin.
		assertTrue(lastMail("PLANTPA@b2b.test").contains("S1-002"));
		admin("SUPPLIER", "SA");
		// Once SA exists, the third S1 registration, S1-003, mails the supplier admin instead.
		assertEquals("Mail Sent For Approval", registrationService.saveRegistrationDetails(user("supplier", null, "S1")));
		assertTrue(lastMail("SUPPLIERSA@b2b.test").contains("S1-003"));
	}

	@Test
	void sendMailForApproval2() throws Exception {
		admin("PLANT", "PA");
		UserDetailsModel plant = registered("plant", "P1", null);
		// Approving a plant user sets status 2 to 1 and mails the stored password, so the stored
		// value is the same text the user receives.
		assertEquals("Temporary Password mail sent", registrationService.sendMailForApproval2(plant, "APPROVED", "PA"));
		assertEquals(1, stored("P1").getApprovalStatus2());
		assertTrue(lastMail(plant.getEmailId()).contains(stored("P1").getPassword()));

		admin("SUPPLIER", "SA");
		UserDetailsModel supplier = registered("supplier", null, "S1");
		// For a supplier, the same call is expected to set status 1 to 1.
		assertEquals("Temporary Password mail sent", registrationService.sendMailForApproval2(supplier, "APPROVED", "SA"));
		assertEquals(1, stored("S1-001").getApprovalStatus1());
		assertTrue(lastMail(supplier.getEmailId()).contains("Temporary Password: " + stored("S1-001").getPassword()));

		// Declining sets status 2 to 2, timestamps the approval row, and mails the supplier a
		// notice naming the approver.
		assertEquals("Admin has declined the registration",
				registrationService.sendMailForApproval2(supplier, "DECLINED", "SA"));
		assertEquals(2, stored("S1-001").getApprovalStatus2());
		assertNotNull(approvalDetailsRepository.findAll().stream()
				.filter(approval -> approval.getUserId().equals("S1-001")).findFirst().orElseThrow().getDeclined());
		assertTrue(lastMail(supplier.getEmailId()).contains("declined by SA"));
	}

	@Test
	void sendTempPassword() throws Exception {
		admin("PLANT", "PA");
		UserDetailsModel plant = registered("plant", "P1", null);
		// With a plant approver the result is Mail Sent For Approval, yet the temporary password
		// still reaches the user.
		assertEquals("Mail Sent For Approval", registrationService.sendTempPassword(plant, "APPROVED", "PA"));
		assertTrue(lastMail(plant.getEmailId()).contains("Temporary Password: " + stored("P1").getPassword()));
		// A supplier registered while no supplier admin exists, here S0, also gets its temporary
		// password.
		UserDetailsModel alone = registered("supplier", null, "S0");
		assertEquals("Mail Sent For Approval", registrationService.sendTempPassword(alone, "APPROVED", "PA"));
		assertTrue(lastMail(alone.getEmailId()).contains("Temporary Password: " + stored("S0-001").getPassword()));
		admin("SUPPLIER", "SA");
		UserDetailsModel supplier = registered("supplier", null, "S1");
		// Once a supplier admin approves, the call reports the temporary password mail and sets
		// status 2 to 1.
		assertEquals("Temporary Password mail sent", registrationService.sendTempPassword(supplier, "APPROVED", "SA"));
		assertEquals(1, stored("S1-001").getApprovalStatus2());
		assertTrue(lastMail(supplier.getEmailId()).contains("Temporary Password: " + stored("S1-001").getPassword()));
	}

	@Test
	void sendOtpEmailForValidation() throws Exception {
		// The returned code must be six digits and must end the mail sent to the given address.
		String otp = registrationService.sendOtpEmailForValidation("otp@b2b.test");
		assertTrue(otp.matches("\\d{6}"));
		assertTrue(lastMail("otp@b2b.test").endsWith(otp));
	}

	@Test
	void sendTempPwdForReset() throws Exception {
		UserDetailsModel plant = registered("plant", "P1", null);
		assertEquals("Mail sent successfully", registrationService.sendTempPwdForReset(plant));
		assertTrue(lastMail(plant.getEmailId()).contains("Temporary Password: " + stored("P1").getPassword()));
		// An empty email address makes the reset report Email Not sent instead of throwing.
		plant.setEmailId("");
		assertEquals("Email Not sent", registrationService.sendTempPwdForReset(plant));
	}

}
