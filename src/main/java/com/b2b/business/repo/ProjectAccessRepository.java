/*
 * Answers whether a user holds a project by counting matching PROJECT_ACCESS rows; duplicate rows
 * raise the count but leave the service's greater-than-zero test unchanged.
 */
package com.b2b.business.repo;

import com.b2b.business.model.ProjectAccessModel;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ProjectAccessRepository extends JpaRepository<ProjectAccessModel, Long> {

	@Query(value = "SELECT COUNT(*) FROM PROJECT_ACCESS WHERE USER_ID=?1 AND PROJECT_CODE=?2", nativeQuery = true)
	Integer getProjectAccessCount(String userId, String projectCode);

}
