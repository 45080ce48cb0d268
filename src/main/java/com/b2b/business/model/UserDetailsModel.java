/*
 * Maps one USER_DETAILS row with password, security details, two approval statuses and timestamps;
 * tempPwdFlag tells the login check whether password is a BCrypt hash or the mailed temporary one.
 */
package com.b2b.business.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "USER_DETAILS")
public class UserDetailsModel {

	/**
	 * Assigned key with no generator: set it before save, because saving an existing id overwrites
	 * that row.
	 */
	@Id
	private String userId;
	private String userName;
	private String emailId;
	private String userType;
	@Column(name = "SUPPLIER_CD")
	private String supplierCode;
	private String supplierName;
	private String admin;
	private String approver;
	private String password;
	private String tempPwdFlag;
	private String securityQus;
	private String securityAns;
	@Column(name = "APPROVAL_STATUS_1")
	private Integer approvalStatus1;
	@Column(name = "APPROVAL_STATUS_2")
	private Integer approvalStatus2;
	private Timestamp lastLogin;
	private Timestamp createdOn;
	private Timestamp updatedOn;
	private String updatedBy;

}
