/*
 * Spring setup for the example. Components and JPA repositories are found by scanning com.ro.lib,
 * including nested repository interfaces, and they are backed by an in-memory H2 database through
 * a Hibernate entity manager and a JPA transaction manager. The two nested repositories let the
 * example save clients and accounts.
 */
package com.ro.lib.example;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.messaging.entity.CommAccountEntity;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@ComponentScan("com.ro.lib")
@EnableJpaRepositories(basePackages = "com.ro.lib", considerNestedRepositories = true)
public class ExampleConfig {

	public interface ClientRepository extends JpaRepository<ClientEntity, Long> {
	}

	public interface CommAccountRepository extends JpaRepository<CommAccountEntity, Long> {
	}

	@Bean
	public static PropertySourcesPlaceholderConfigurer properties() {
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean
	public DataSource dataSource() {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM ends, rather than
		// until its last connection closes. INIT creates the commdb schema that the entities'
		// tables are declared in.
		dataSource.setURL("jdbc:h2:mem:commdb;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS commdb");
		return dataSource;
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan("com.ro.lib");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// With create, the tables are dropped and built again at startup, so each run starts
		// empty.
		factory.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", "create");
		// Lets lazy links, such as an action's behaviorEntry, load outside a transaction in a
		// temporary session.
		factory.getJpaPropertyMap().put("hibernate.enable_lazy_load_no_trans", "true");
		return factory;
	}

	@Bean
	public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}
}
