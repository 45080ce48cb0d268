/*
 * Sends plain-text mail through the configured JavaMailSender; the user service builds the subject
 * and body and hands them here.
 */
package com.b2b.business.service.imp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

@Service
public class EmailServiceImpl {

	@Autowired
	private JavaMailSender mailSender;

	public void sendEmail(List<String> to, String subject, String text) {
		SimpleMailMessage message = new SimpleMailMessage();
		// One message addresses every recipient in To; JavaMailSender throws MailException when
		// sending fails.
		message.setTo(to.toArray(new String[0]));
		message.setSubject(subject);
		message.setText(text);
		mailSender.send(message);
	}

}
