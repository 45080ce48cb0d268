/*
 * Writes approval and decline timestamps into APPROVAL_DETAILS with transactional native updates
 * keyed by user id. The default methods only reorder their arguments onto the two approval
 * updates.
 */
package com.b2b.business.repo;

import com.b2b.business.model.ApprovalDetailsModel;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ApprovalDetailsRepository extends JpaRepository<ApprovalDetailsModel, Long> {

	/**
	 * Parameters bind by position: ?1 user id, ?2 timestamp text, ?3 approver. If no row matches,
	 * nothing changes and no error is raised.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE APPROVAL_DETAILS SET APPROVAL_1=?2, APPROVAL_1_BY=?3 WHERE USER_ID=?1", nativeQuery = true)
	void updateApproval1Status(String userId, String date, String approverId);

	/**
	 * Takes the approver before the date and swaps them for updateApproval1Status.
	 */
	default void updateApprovalForPlant(String userId, String approverId, String date) {
		updateApproval1Status(userId, date, approverId);
	}

	@Modifying
	@Transactional
	@Query(value = "UPDATE APPROVAL_DETAILS SET APPROVAL_2=?2, APPROVAL_2_BY=?3 WHERE USER_ID=?1", nativeQuery = true)
	void updateApproval2Status(String userId, String date, String approverId);

	/**
	 * Makes the same swap onto updateApproval2Status.
	 */
	default void updateRegStatusSupInApproval(String userId, String approverId, String date) {
		updateApproval2Status(userId, date, approverId);
	}

	@Modifying
	@Transactional
	@Query(value = "UPDATE APPROVAL_DETAILS SET DECLINED=?2 WHERE USER_ID=?1", nativeQuery = true)
	void updateDeclineStatus(String userId, String date);

}
