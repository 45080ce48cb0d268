/*
 * Carries the user fields that are listed and edited; the names match UserDetailsModel, so
 * BeanUtils.copyProperties fills it, while password and security answers stay out.
 */
package com.b2b.business.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserManagementDomain {

	private String userId;
	private String userName;
	private String emailId;
	private String userType;
	private String supplierCode;
	private String supplierName;
	private String admin;
	private String approver;
	private Integer approvalStatus1;
	private Integer approvalStatus2;

}
