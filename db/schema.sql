-- Tables of the RUM data for client id 1 (client.id in work/webapps/sys/aar.properties).
-- Times: navigationstarttime and sessionstarttime in seconds, rumuseractiontable.timestamp in
-- milliseconds, all counted from the product epoch (unix time less cav.epoch.diff).
-- Timings in milliseconds; -1 or 0 means no value.

create table if not exists rumsessiontable_1 (
  sid bigint primary key,
  sessionstarttime bigint not null,
  channel integer,
  contype integer,
  platform text,
  browserid integer,
  locationid integer
);

create table if not exists rumpagetable_1 (
  sid bigint not null,
  pageinstance integer not null,
  pageid integer not null,
  navigationstarttime bigint not null,
  unloadtime bigint,
  redirectionduration bigint,
  cachelookuptime bigint,
  dnstime bigint,
  connectiontime bigint,
  secureconnectiontime bigint,
  interestingpageflag bigint,
  responsetime bigint,
  timetodomcomplete bigint,
  dominteractivetime bigint,
  timetoload bigint,
  domtime bigint,
  loadeventtime bigint,
  flowpathinstance bigint,
  firstbytetime bigint,
  timetointeractive bigint,
  firstpaint bigint,
  firstcontentpaint bigint,
  primary key (sid, pageinstance)
);

-- eventtype -6: resource timing; value: comma-separated ids of nvresourcetable_1.
create table if not exists rumuseractiontable_1 (
  sid bigint not null,
  pageinstance integer not null,
  pageid integer not null,
  eventtype integer not null,
  timestamp bigint not null,
  value text
);

create table if not exists nvpagemetadatatable_1 (
  pageid integer primary key,
  pagename text not null unique
);

create table if not exists nvchannelmetadatatable_1 (
  channelid integer primary key,
  channelname text not null unique
);

create table if not exists nvbrowsermetadatatable_1 (
  browserid integer primary key,
  browsername text not null
);

create table if not exists nvlocationmetadatatable_1 (
  locationid integer primary key,
  locationname text not null
);

create table if not exists nvconnectiontypemetadatatable_1 (
  connectiontypeid integer primary key,
  connectiontypename text not null
);

-- Resource timing entries: marks in milliseconds from the page's navigation start, 0 when none.
create table if not exists nvresourcetable_1 (
  resourceid bigint primary key,
  name text not null,
  starttime double precision not null,
  duration double precision not null,
  redirectstart double precision not null default 0,
  redirectend double precision not null default 0,
  domainlookupstart double precision not null default 0,
  domainlookupend double precision not null default 0,
  connectstart double precision not null default 0,
  connectend double precision not null default 0,
  secureconnectionstart double precision not null default 0,
  requeststart double precision not null default 0,
  responsestart double precision not null default 0,
  responseend double precision not null default 0
);
