/*
 * Maps one PROJECT_ACCESS row that grants a user one project code; a user with several projects
 * has several rows, and ProjectAccessRepository counts them.
 */
package com.b2b.business.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "PROJECT_ACCESS")
public class ProjectAccessModel {

	@Id
	@GeneratedValue
	private Long id;
	private String userId;
	private String projectCode;

}
