/*
 * Maps a registration form entry with its security question and answer, two approval flags, and
 * who created or changed it and when.
 */
package com.b2b.business.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class RegistrationModel {

	@Id
	@GeneratedValue
	private Long id;
	private String userId;
	private String userType;
	private String emailId;
	private String securityQus;
	private String securityAns;
	/**
	 * Text flags; the service test expects a fresh form to leave both as No.
	 */
	private String apprStatus1;
	private String apprStatus2;
	private Timestamp createdOn;
	private Timestamp updatedOn;
	private String createdBy;
	private String updatedBy;

}
