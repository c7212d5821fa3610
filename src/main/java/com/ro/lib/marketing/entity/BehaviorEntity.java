/*
 * Maps a marketing behavior: the unique constraint on client_id and event allows at most one row
 * per client and event kind. Each behavior owns a list of entries that are loaded, saved and
 * deleted along with it. The nested enum lists every event kind with a display label and a package
 * name, and it can group the events by package.
 */
package com.ro.lib.marketing.entity;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.data.BaseEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "mktg_behavior", schema = "commdb", uniqueConstraints = {
		@UniqueConstraint(columnNames = { "client_id", "event" }) })
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
 
@Data
@EqualsAndHashCode(exclude = "entries")
public class BehaviorEntity extends BaseEntity {
	// The id comes from the IdGenerator strategy named on the class, so it is filled in on persist
	// rather than by the caller.
	@Id
	@Column(name = "behavior_id")
	@GeneratedValue(generator = "IdGenerator")
	private long id;

	@OneToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "client_id")
	private ClientEntity client;

	// The column stores the constant's name, not its label, so renaming a constant breaks the
	// match with rows that are already stored.
	@Column(name = "event")
	@Enumerated(EnumType.STRING)
	private BehaviorEvent event;

	// Entries load eagerly with the behavior. Through orphan removal, dropping an entry from this
	// list deletes its row on flush. The entry's behavior field is the owning side that writes
	// behavior_id.
	@OneToMany(mappedBy = "behavior", orphanRemoval = true, cascade = { CascadeType.ALL })
	@LazyCollection(LazyCollectionOption.FALSE)
	private List<BehaviorEntryEntity> entries;

	// Scans the entries in list order and returns the first one with the given id, or null when
	// none matches.
	public BehaviorEntryEntity getEntry(long id) {
		for (BehaviorEntryEntity entry : entries)
			if (entry.getId() == id)
				return entry;
		return null;
	}

	// The generated constructor takes the label first and then the package, matching the two
	// arguments of each constant.
	@AllArgsConstructor
	public static enum BehaviorEvent {
		CREDIT_EVENT("Loyalty Credit", "Loyalty"),
		VOUCHER_EVENT("Loyalty voucher", "Loyalty"),
		DEBIT_EVENT("Loyalty Debit", "Loyalty"),
		SIGNUP_EVENT("Loyalty Sign up", "Loyalty"),
		UPDATE_DATE_EVENT("Loyalty Update data", "Loyalty"),

		CACNEL_RESERVAION_EVENT("Cancel reservation", "Reservation"),
		MODIFY_RESERVAION_EVENT("Modify reservation", "Reservation"),
		NEW_RESERVAION_EVENT("New reservation", "Reservation"),
		CONFIRM_RESERVAION_EVENT("Confirm reservation", "Reservation"),
		THANK_YOU_FOR_VISIT_EVENT("Thanks for visit", "Reservation"),
		UPCOMING_RESERVAION_EVENT("Upcoming reservation", "Reservation"),
		INVITE_A_FRIEND_EVENT("Invite a friend", "Reservation"),

		CLIENT_NO_SHOW_CANCELATION_EVENT("Cancelation and No show", "Cron"),
		CLIENT_HONORED_RESERVATIONS_EVENT("Honored reservations", "Cron"),
		CLIENT_TODAYS_EXPECTED_VISITS_EVENT("Today's expected visits list", "Cron"),
		CLIENT_RANGE_STATUS_REPORT("Range status report", "Cron"),
		CLIENT_TOTAL_COVERS_ANALYSIS_EVENT("Total covers analysis", "Cron"),
		CLIENT_POS_AGGREGATED_ITEMIZED_BILL_EVENT("Itemized bill", "Cron"),
		CLIENT_GUESTS_BIRTHDAYS_GREETING_EVENT("Birthday greetings", "Cron"),

		CLIENT_NEW_RESERVAION_EVENT("New reservation (Online)", "Client (Online)"),
		CLIENT_CANCEL_RESERVAION_EVENT("Cancel reservation (Online)", "Client (Online)"),
		CLIENT_UPDATE_RESERVAION_EVENT("Update reservation (Online)", "Client (Online)"),
		CLIENT_ACTIVE_PROMOTION_EVENT("Promotion activation", "Client (Online)"),

		CLIENT_ACTION_NEW_RESERVAION_EVENT("New reservation (API)", "Client (API)"),
		CLIENT_ACTION_CANCEL_RESERVAION_EVENT("Cancel reservation (API)", "Client (API)"),
		CLIENT_ACTION_UPDATE_RESERVAION_EVENT("Update reservation (API)", "Client (API)"),

		OFFLINE_RESERVATION_EVENT("Offline reservation", "Offline Client"),

		MEMBER_SIGNUP_EVENT("Sign up", "Website"),
		MEMBER_SIGNUP_GUEST_EVENT("Sign up guest", "Website"),
		MEMBER_FORGET_PASS_EVENT("Forget password", "Website"),
		MEMBER_EMAIL_CHANGED_EVENT("Email changed", "Website"),
		TEXT_ME_THE_APP_EVENT("Text me the app", "Website"),

		TERMINAL_ONLINE("Online terminal", "OPS"),
		TERMINAL_OFFLINE("Offline terminal", "OPS"),
		
		VISIT_RULE_CHANGED("Visit rule changed", "Dashboard");

		private String name;
		private String pkg;

		public String getRequiredPackage() {
			return pkg;
		}

		/**
		 * Builds a fresh map from package to its events, adding the events in declaration order.
		 * For example, "OPS" maps to TERMINAL_ONLINE and then TERMINAL_OFFLINE. Because the map is
		 * a HashMap, the order of the packages is not fixed.
		 */
		public static Map<String, List<BehaviorEvent>> getPackagesTree() {
			Map<String, List<BehaviorEvent>> listOfPckgs = new HashMap<String, List<BehaviorEvent>>();
			for (BehaviorEvent event : values()) {
				if (!listOfPckgs.containsKey(event.getRequiredPackage())) {
					listOfPckgs.put(event.getRequiredPackage(), new LinkedList<BehaviorEvent>());
				}

				listOfPckgs.get(event.getRequiredPackage()).add(event);
			}
			return listOfPckgs;
		}

		/**
		 * Returns the label, for example "Birthday greetings", not the constant name that goes
		 * into the event column.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
