/*
 * Reads and updates USER_DETAILS, mostly through native updates keyed by user id. An approval
 * status becomes 1 when a step is granted, and a decline sets both columns to 2. The default
 * methods are aliases that pass their arguments straight to one of these updates.
 */
package com.b2b.business.repo;

import com.b2b.business.model.UserDetailsModel;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface UserDetailsRepository extends JpaRepository<UserDetailsModel, String> {

	/**
	 * Matches USER_TYPE and ADMIN exactly, so plant admins never count toward this total.
	 */
	@Query(value = "SELECT COUNT(*) FROM USER_DETAILS WHERE USER_TYPE='SUPPLIER' AND ADMIN='YES'", nativeQuery = true)
	Integer getSupplierAdminCount();

	@Modifying
	@Transactional
	@Query(value = "UPDATE USER_DETAILS SET APPROVAL_STATUS_1=1, UPDATED_ON=?2 WHERE USER_ID=?1", nativeQuery = true)
	void updateUserDetails(String userId, String date);

	default void updateUserDetailsForPlant(String userId, String date) {
		updateUserDetails(userId, date);
	}

	default void updateRegStatusSupInUser(String userId, String date) {
		updateUserDetails(userId, date);
	}

	@Modifying
	@Transactional
	@Query(value = "UPDATE USER_DETAILS SET APPROVAL_STATUS_2=1, PASSWORD=?3, UPDATED_ON=?2 WHERE USER_ID=?1", nativeQuery = true)
	void updateUserDetailsForApproval2(String userId, String date, String password);

	default void updateApprovalAndPassword(String userId, String date, String password) {
		updateUserDetailsForApproval2(userId, date, password);
	}

	default void updateFinalRegistration(String userId, String date, String password) {
		updateUserDetailsForApproval2(userId, date, password);
	}

	@Modifying
	@Transactional
	@Query(value = "UPDATE USER_DETAILS SET APPROVAL_STATUS_1=2, APPROVAL_STATUS_2=2, UPDATED_ON=?2 WHERE USER_ID=?1", nativeQuery = true)
	void updateDeclineStatusinUserDetails(String userId, String date);

	/**
	 * The argument order differs from the other updates: ?1 password, ?2 user id, ?3 date. The
	 * flag is set to True, so login then compares this password as plain text.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE USER_DETAILS SET PASSWORD=?1, TEMP_PWD_FLAG='True', UPDATED_ON=?3 WHERE USER_ID=?2", nativeQuery = true)
	void updatePassword(String password, String userId, String date);

}
