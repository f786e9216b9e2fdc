# --- !Ups

create table user_info (
  id                        bigint not null,
  mobile                    varchar(255),
  status                    varchar(255),
  createtime                timestamp,
  constraint pk_user_info primary key (id))
;

create table permission (
  id                        bigint not null,
  phone                     varchar(255),
  token                     varchar(255),
  createtime                timestamp,
  constraint pk_permission primary key (id))
;

create table verify_code (
  id                        bigint not null,
  phone                     varchar(255),
  verifycode                varchar(255),
  type                      varchar(255),
  createtime                timestamp,
  constraint pk_verify_code primary key (id))
;

create sequence user_info_seq;

create sequence permission_seq;

create sequence verify_code_seq;

# --- !Downs

drop table if exists user_info;

drop table if exists permission;

drop table if exists verify_code;

drop sequence if exists user_info_seq;

drop sequence if exists permission_seq;

drop sequence if exists verify_code_seq;
