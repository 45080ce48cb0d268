/*
 * Test base whose helpers create users in three ways: unsaved, registered through the service, or
 * saved directly as admins. Its stored and lastMail helpers read results back. The protected
 * fields let subclasses share the same injected beans.
 */
package com.b2b.business.service;

import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.ApprovalDetailsRepository;
import com.b2b.business.repo.UserDetailsRepository;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/** The started context with GreenMail at localhost:3025, empty user and approval tables, and users to work on. */
@SpringBootTest
abstract class ServiceTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Autowired
	protected RegistrationService registrationService;

	@Autowired
	protected UserDetailsRepository userDetailsRepository;

	@Autowired
	protected ApprovalDetailsRepository approvalDetailsRepository;

	@Autowired
	protected BCryptPasswordEncoder passwordEncoder;

	@BeforeEach
	void clean() {
		// Clears users and approvals, but not PROJECT_ACCESS, so generated ids such as S1-001
		// start again in every test.
		userDetailsRepository.deleteAll();
		approvalDetailsRepository.deleteAll();
	}

	protected UserDetailsModel user(String userType, String userId, String supplierCode) {
		UserDetailsModel user = new UserDetailsModel();
		user.setUserType(userType);
		user.setUserId(userId);
		user.setSupplierCode(supplierCode);
		user.setUserName("Name of " + userType);
		user.setEmailId(userType + (userId == null ? "" : userId) + "@b2b.test");
		return user;
	}

	protected UserDetailsModel registered(String userType, String userId, String supplierCode) {
		UserDetailsModel user = user(userType, userId, supplierCode);
		// The returned status is ignored, so a user registered before any admin exists is still
		// stored.
		registrationService.saveRegistrationDetails(user);
		return user;
	}

	protected void admin(String userType, String userId) {
		// Admins go straight into the repository with supplier code ADM and ADMIN set to YES,
		// skipping registration and approval.
		UserDetailsModel admin = user(userType, userId, "ADM");
		admin.setAdmin("YES");
		userDetailsRepository.save(admin);
	}

	protected String lastMail(String address) throws Exception {
		// Takes the last message for the address and throws ArrayIndexOutOfBoundsException when
		// none arrived; the String cast relies on the plain-text bodies EmailServiceImpl sends.
		MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(address);
		return (String) messages[messages.length - 1].getContent();
	}

	protected UserDetailsModel stored(String userId) {
		// Throws NoSuchElementException when the id was never stored.
		return userDetailsRepository.findById(userId).orElseThrow();
	}

}
