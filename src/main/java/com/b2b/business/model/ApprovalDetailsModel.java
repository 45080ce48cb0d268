/*
 * Maps one APPROVAL_DETAILS row that timestamps a user's registration, first and second approval
 * and decline, and records who gave each approval.
 */
package com.b2b.business.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "APPROVAL_DETAILS")
public class ApprovalDetailsModel {

	/**
	 * Generated key; the repository updates match by USER_ID, so they change every row for that
	 * user.
	 */
	@Id
	@GeneratedValue
	private Long id;
	private String userId;
	private Timestamp registration;
	@Column(name = "APPROVAL_1")
	private Timestamp approval1;
	@Column(name = "APPROVAL_2")
	private Timestamp approval2;
	@Column(name = "APPROVAL_1_BY")
	private String approval1By;
	@Column(name = "APPROVAL_2_BY")
	private String approval2By;
	private Timestamp declined;

}
