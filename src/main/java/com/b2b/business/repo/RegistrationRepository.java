/*
 * Plain CRUD for RegistrationModel rows, with no queries of its own.
 */
package com.b2b.business.repo;

import com.b2b.business.model.RegistrationModel;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RegistrationRepository extends JpaRepository<RegistrationModel, Long> {

}
